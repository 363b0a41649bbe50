/*
 * Fetches one stock by symbol, parses it and checks it with requireMatchingStock against the
 * requested symbol before returning it.
 */
package com.quanolin.app

import org.json.JSONObject

public suspend fun loadStock(symbol: String, client: ApiClient): WatchStock {
        val normalized = normalizeStockSymbol(symbol)
        val body = client.request("GET", "/api/stocks/$normalized", null)
        val stock = client.parseWatchStock(JSONObject(body))
        client.requireMatchingStock(normalized, stock)
        return stock
    }
