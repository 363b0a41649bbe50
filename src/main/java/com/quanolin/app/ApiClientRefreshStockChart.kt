/*
 * Refreshes one chart on the IO dispatcher through a Mutex kept per normalized "symbol:period"
 * key, so only one request per key runs at a time.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun ApiClient.refreshStockChart(symbol: String, period: String): StockChart = withContext(Dispatchers.IO) {
    val normalizedSymbol = normalizeStockSymbol(symbol)
    val key = "$normalizedSymbol:$period"
    val lock = chartRequestLocks.getOrPut(key) { Mutex() }
    lock.withLock {
        requestStockChart(normalizedSymbol, period, key)
    }
}
