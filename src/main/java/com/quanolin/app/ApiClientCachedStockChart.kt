/*
 * Serves a chart for a symbol and period from memory while it is fresh, otherwise requests one,
 * all under a per-key mutex so callers for the same key run one at a time.
 */
package com.quanolin.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal suspend fun ApiClient.cachedStockChart(symbol: String, period: String): StockChart {
    val normalizedSymbol = normalizeStockSymbol(symbol)
    // Each period of a symbol gets its own cache entry and its own lock.
    val cacheKey = "$normalizedSymbol:$period"
    val requestLock = chartRequestLocks.getOrPut(cacheKey) { Mutex() }
    requestLock.withLock {
        val now = System.currentTimeMillis()
        chartMemoryCache[cacheKey]
            ?.takeIf { now - it.loadedAtMs <= clientChartMemoryFreshMillis(period) }
            ?.chart
            ?.let { return it }
        return requestStockChart(normalizedSymbol, period, cacheKey)
    }
}
