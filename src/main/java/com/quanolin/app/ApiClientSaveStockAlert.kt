/*
 * Creates an enabled stock alert on the server for a normalized symbol and returns the parsed
 * alert.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.saveStockAlert(
    symbol: String,
    alertType: String,
    thresholdValue: Double,
    cooldownMinutes: Int
): StockAlert {
    val body = JSONObject()
        .put("symbol", normalizeStockSymbol(symbol))
        .put("alertType", alertType)
        .put("thresholdValue", thresholdValue)
        .put("enabled", true)
        .put("cooldownMinutes", cooldownMinutes.coerceIn(5, 1440))
    return parseStockAlert(org.json.JSONObject(withContext(Dispatchers.IO) { request("POST", "/api/v2/alerts", body.toString()) }))
}
