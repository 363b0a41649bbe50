/*
 * Writes a chart to the market cache under the shared cache-write lock, but only while this call's
 * sequence is still the latest recorded for its key. Failures other than cancellation are logged,
 * not thrown.
 */
package com.quanolin.app

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

internal suspend fun persistChartAsync(
    cacheKey: String,
    sequence: Long,
    client: ApiClient,
    chart: StockChart,
) {
    ApiClient.cacheWriteMutex.withLock {
        // Skip writes superseded by a newer request for the same key.
        if (ApiClient.latestChartCacheWrites[cacheKey] != sequence) return
        runCatching { client.marketCache.writeChart(chart) }
            .onFailure { error ->
                if (error is CancellationException) throw error
                client.sendClientLog(
                    "warn",
                    "cache",
                    "K线缓存写入失败",
                    "symbol=${chart.symbol} period=${chart.period} type=${error.javaClass.simpleName} message=${error.message.orEmpty()}",
                )
            }
        // Clears the key only if no newer sequence replaced it meanwhile; this also runs after a
        // logged failure.
        ApiClient.latestChartCacheWrites.remove(cacheKey, sequence)
    }
}
