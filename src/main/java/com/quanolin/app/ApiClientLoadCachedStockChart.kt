/*
 * Returns a cached chart for a symbol and period by trying, in order, the memory map, the local
 * chart store and a stored chart snapshot.
 */
package com.quanolin.app

import org.json.JSONObject

public suspend fun loadCachedStockChart(symbol: String, period: String, client: ApiClient): StockChart? {
        val normalized = normalizeStockSymbol(symbol)
        // The period "1d" gives the key "<symbol>:1d".
        val key = "$normalized:$period"
        client.chartMemoryCache[key]?.chart?.let { return it }

        val local = client.marketCache.readChart(normalized, period)
        if (local != null) {
            // Entries that come from caches are stored with loadedAtMs 0 instead of the current
            // time.
            client.putChartMemory(key, local, loadedAtMs = 0)
            return local
        }

        val snapshot = client.marketCache.readSnapshot(normalized, "chart", period)
        // If the snapshot fails to parse, the result is null and nothing is cached.
        return runCatching {
            snapshot?.let { client.parseStockChart(JSONObject(it.payload), normalized, period) }
        }.getOrNull()?.also {
            client.putChartMemory(key, it, loadedAtMs = 0)
        }
    }
