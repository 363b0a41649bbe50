/*
 * Sets or clears the tag on one watchlist stock, then parses the returned watchlist.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

public suspend fun assignWatchlistTag(tagId: String?, client: ApiClient, symbol: String) = run {
        val body = JSONObject()
            .put("tagId", tagId ?: JSONObject.NULL)
            .toString()
        val normalizedSymbol = normalizeStockSymbol(symbol)
        val response = withContext(Dispatchers.IO) { client.request("POST", "/api/watchlist/stocks/$normalizedSymbol/tag", body) }
        client.parseWatchlist(response)
    }
