/*
 * Saves which tag a watchlist stock carries and mirrors the outcome in shared Compose state. Each
 * instance is a suspend function value invoked with a coroutine scope. The call clears the tag
 * message, sends the assignment through assignWatchlistTag, and on success installs the server's
 * stock list and starts refreshWatchlistQuotes with the same state holders. On failure the user
 * gets a fixed message and a client issue is reported through clientLogTimes, while cancellation
 * is rethrown unchanged.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Stock and tag are fixed at construction, so each instance performs one specific assignment; the
 * other parameters are state holders shared with the quote refresh.
 */
internal class AssignWatchlistTagAction(
    private val watchTagMessage: MutableState<String>,
    private val api: ApiClient,
    private val stock: WatchStock,
    private val tag: WatchlistTag?,
    private val watchlist: MutableState<List<WatchStock>>,
    private val scope: CoroutineScope,
    private val watchQuoteRefreshInFlight: MutableState<Boolean>,
    private val watchlistSelectedMarket: MutableState<String>,
    private val pendingWatchlistRenderReason: AtomicReference<String>,
    private val pendingWatchlistRenderAtNanos: AtomicLong,
    private val currentScreen: State<Screen>,
    private val watchSyncStatus: MutableState<String>,
    private val watchStatus: MutableState<String>,
    private val watchDiagnostics: MutableState<String>,
    private val clientLogTimes: MutableMap<String, Long>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Emptied before the request so an earlier failure message is not shown while this save
        // runs.
        watchTagMessage.value = ""
        // A null tag clears the stock's tag.
        runCatching { assignWatchlistTag(tag?.id, api, stock.symbol) }
            .onSuccess { stocks ->
                watchlist.value = stocks
                watchTagMessage.value = ""
                // The quote refresh runs on the stored scope rather than coroutineScope, after the
                // list is replaced by the stocks the server returned.
                refreshWatchlistQuotes(scope,
                    watchQuoteRefreshInFlight = watchQuoteRefreshInFlight,
                    watchlistSelectedMarket = watchlistSelectedMarket,
                    api = api,
                    watchlist = watchlist,
                    pendingWatchlistRenderReason = pendingWatchlistRenderReason,
                    pendingWatchlistRenderAtNanos = pendingWatchlistRenderAtNanos,
                    currentScreen = currentScreen,
                    watchSyncStatus = watchSyncStatus,
                    watchStatus = watchStatus,
                    watchDiagnostics = watchDiagnostics,
                    clientLogTimes = clientLogTimes,
                )
            }
            .onFailure { error ->
                if (error is CancellationException) throw error
                // Falls back to a fixed text when the exception carries no message; this text goes
                // only into the reported detail.
                val message = error.message ?: "标签保存失败"
                // The user-facing message is the same for every failure; error details appear only
                // in the report.
                watchTagMessage.value = "标签未保存，请稍后再试。"
                // When the tag is cleared, tag is logged as an empty string.
                reportClientIssue(
                    clientLogTimes = clientLogTimes,
                    client = api,
                    key = "watchlist_tag_save_failed",
                    stage = "watchlist",
                    title = "自选标签保存失败",
                    detail = "symbol=${stock.symbol} tag=${tag?.id.orEmpty()} message=$message",
                    level = "error",
                )
            }
    }
}
