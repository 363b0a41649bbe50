package com.quanolin.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException

internal suspend fun saveWatchlistAlerts(
    api: ApiClient,
    symbols: List<String>,
    type: String,
    threshold: Double,
    cooldown: Int,
    watchTagMessage: MutableState<String>,
    clientLogTimes: MutableMap<String, Long>
) {
    var success = 0
    for (symbol in symbols) {
        // A failure for one symbol is swallowed, so the remaining symbols are still tried.
        // Cancellation is rethrown, so a cancelled save is not counted as a failure.
        runCatching { api.saveStockAlert(symbol, type, threshold, cooldown) }.onSuccess {
            success += 1
        }.onFailure { if (it is CancellationException) throw it }
    }
    // With 5 symbols and 3 saved, the message reports 3 succeeded and 2 failed. An empty list
    // counts as full success.
    if (success != symbols.size) {
        watchTagMessage.value = "部分提醒未创建：成功 ${success} 条，失败 ${symbols.size - success} 条。"
        reportClientIssue(
            clientLogTimes,
            api,
            "watchlist_batch_alert_failed",
            "watchlist",
            "自选批量提醒部分失败",
            "requested=${symbols.size} success=$success type=$type",
            "warn"
        )
    } else {
        watchTagMessage.value = ""
    }
}
