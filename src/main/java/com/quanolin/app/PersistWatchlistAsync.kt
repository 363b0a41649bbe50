/*
 * Writes the watchlist snapshot to the market cache under the shared cache-write lock, only when
 * this call holds the latest sequence; non-cancellation failures are logged as warnings.
 */
package com.quanolin.app

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

internal suspend fun persistWatchlistAsync(
    sequence: Long,
    client: ApiClient,
    snapshot: List<WatchStock>,
) {
    ApiClient.cacheWriteMutex.withLock {
        // Skip writes superseded by a newer request.
        if (ApiClient.latestWatchlistCacheWrite.get() != sequence) return
        // Unlike the chart path, the latest-sequence marker is left set after the write.
        runCatching { client.marketCache.writeWatchlist(snapshot) }
            .onFailure { error ->
                if (error is CancellationException) throw error
                client.sendClientLog(
                    "warn",
                    "cache",
                    "自选缓存写入失败",
                    "type=${error.javaClass.simpleName} message=${error.message.orEmpty()}",
                )
            }
    }
}
