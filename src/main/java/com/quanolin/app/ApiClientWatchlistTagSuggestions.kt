/*
 * Requests tag suggestions for the normalized symbol with a GET and parses the body as a JSON
 * array; no memory cache is read.
 */
package com.quanolin.app

import org.json.JSONArray

internal fun ApiClient.cachedWatchlistTagSuggestions(symbol: String): List<WatchlistTagSuggestion> {
    val normalizedSymbol = normalizeStockSymbol(symbol)
    val endpoint = "/api/watchlist/stocks/$normalizedSymbol/tag-suggestions"
    val body = request("GET", endpoint, null)
    return parseTagSuggestions(JSONArray(body))
}
