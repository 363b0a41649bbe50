/*
 * Sends the given symbols to the market interest endpoint as a PUT with a JSON array.
 */
package com.quanolin.app

import org.json.JSONArray
import org.json.JSONObject

internal fun ApiClient.recordMarketInterest(symbols: List<String>) {
    // After normalizing, blank and duplicate symbols are dropped and only the first 100 are kept.
    val normalized = symbols
        .map(::normalizeStockSymbol)
        .filter(String::isNotBlank)
        .distinct()
        .take(100)
    if (normalized.isEmpty()) {
        return
    }
    request(
        method = "PUT",
        path = "/api/market/interest",
        body = JSONObject()
            .put("symbols", JSONArray(normalized))
            .toString()
    )
}
