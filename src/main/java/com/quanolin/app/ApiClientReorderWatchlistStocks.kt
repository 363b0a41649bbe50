/*
 * Posts the new watchlist order as normalized symbols and returns the watchlist parsed from the
 * server's response, running on the IO dispatcher.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ApiClient.reorderWatchlistStocks(symbols: List<String>): List<WatchStock> = withContext(Dispatchers.IO) {
    val body = JSONObject()
        .put("symbols", JSONArray(symbols.map { normalizeStockSymbol(it) }))
        .toString()
    parseWatchlist(request("POST", "/api/watchlist/reorder", body))
}
