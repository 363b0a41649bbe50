/*
 * Fetches comparison data for several symbols in one GET and maps each returned item to a
 * StockComparisonItem. Symbols are normalized, deduplicated, capped at MAX_COMPARE_STOCKS and sent
 * as a single comma-joined query parameter. The client parses the instrument and the quote.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

public suspend fun compareStocks(symbols: List<String>, client: ApiClient): List<StockComparisonItem> {
        // The cap applies after deduplication, so repeated symbols do not use up slots.
        val normalizedSymbols = symbols
            .map(::normalizeStockSymbol)
            .distinct()
            .take(MAX_COMPARE_STOCKS)
            .joinToString(",")
        // URLEncoder encodes the commas as %2C.
        val encoded = URLEncoder.encode(normalizedSymbols, Charsets.UTF_8.name())
        val response = withContext(Dispatchers.IO) { client.request("GET", "/api/v2/market/compare?symbols=$encoded", null) }
        val data = JSONObject(response).optJSONObject("data")
        // If the data object or the items array is missing, the result is an empty list.
        val items = data?.optJSONArray("items") ?: JSONArray()
        return (0 until items.length()).map { index ->
            val item = items.getJSONObject(index)
            // optDouble yields NaN for missing percentages, but a missing instrument or quote
            // throws JSONException.
            StockComparisonItem(
                instrument = client.parseMarketInstrument(item.getJSONObject("instrument")),
                quote = client.parseWatchStock(item.getJSONObject("quote")),
                dayChangePercent = item.optDouble("dayChangePercent"),
                monthChangePercent = item.optDouble("monthChangePercent"),
                yearChangePercent = item.optDouble("yearChangePercent")
            )
        }
    }
