/*
 * Runs market snapshot batch synchronization in the background. Any failure except cancellation
 * becomes a warning log, so callers never see the error.
 */
package com.quanolin.app

import java.util.concurrent.CancellationException

internal class MarketHubSyncTask(
    private val client: ApiClient,
    private val selected: List<WatchStock>,
    private val essential: List<MarketSnapshot>,
) {
    suspend fun execute() {
        // runCatching also catches cancellation, which is why the handler checks for it first.
        runCatching {
            client.synchronizeMarketSnapshotBatches(selected, essential)
        }.onFailure { error ->
            // Cancellation is passed on instead of being logged.
            if (error is CancellationException) throw error
            // The log records the exception's simple class name and its message, or an empty
            // string when there is no message.
            client.sendClientLog(
                "warn",
                "cache",
                "启动快照后台补偿失败",
                "type=${error.javaClass.simpleName} message=${error.message.orEmpty()}",
            )
        }
    }
}
