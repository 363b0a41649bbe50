/*
 * Applies one tag, or clears it, on a batch of watchlist symbols in a single POST and returns the
 * parsed watchlist.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

public suspend fun assignWatchlistTags(symbols: List<String>, tagId: String?, client: ApiClient) = run {
        // Deduplicates after normalizing, so only distinct normalized symbols count toward the 100
        // cap; an empty result still sends an empty array.
        val normalizedSymbols = symbols
            .map { normalizeStockSymbol(it) }
            .filter { it.isNotBlank() }
            .distinct()
            .take(100)
        val body = JSONObject()
            .put("symbols", JSONArray(normalizedSymbols))
            .put("tagId", tagId ?: JSONObject.NULL)
            .toString()
        val response = withContext(Dispatchers.IO) { client.request("POST", "/api/watchlist/stocks/tags", body) }
        client.parseWatchlist(response)
    }
