/*
 * Sends one tag id, or null when no tag is given, for a batch of watchlist symbols through the API
 * and puts the returned stock list into the shared watchlist state. On success it clears the tag
 * message and starts a quote refresh with the same shared state. On failure it shows a retry
 * message and logs a client issue. Cancellation is rethrown instead of being reported.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun saveWatchlistTags(
    api: ApiClient,
    symbols: List<String>,
    tag: WatchlistTag?,
    scope: CoroutineScope,
    watchlist: MutableState<List<WatchStock>>,
    watchTagMessage: MutableState<String>,
    watchQuoteRefreshInFlight: MutableState<Boolean>,
    watchlistSelectedMarket: MutableState<String>,
    pendingWatchlistRenderReason: AtomicReference<String>,
    pendingWatchlistRenderAtNanos: AtomicLong,
    currentScreen: State<Screen>,
    watchSyncStatus: MutableState<String>,
    watchStatus: MutableState<String>,
    watchDiagnostics: MutableState<String>,
    clientLogTimes: MutableMap<String, Long>
) {
    // The returned stocks replace the whole watchlist before the quote refresh is started.
    runCatching { assignWatchlistTags(symbols, tag?.id, api) }.onSuccess { stocks ->
        watchlist.value = stocks
        watchTagMessage.value = ""
        refreshWatchlistQuotes(
            scope = scope,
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
            clientLogTimes = clientLogTimes
        )
    }.onFailure { error ->
        if (error is CancellationException) throw error
        // Cancellation was rethrown above, so only real failures reach this message and the
        // error-level report, whose detail holds the symbol count and the tag id, or an empty id
        // when no tag was given.
        watchTagMessage.value = "批量标签未保存，请稍后再试。"
        reportClientIssue(
            clientLogTimes,
            api,
            "watchlist_batch_tag_save_failed",
            "watchlist",
            "自选批量标签保存失败",
            "symbols=${symbols.size} tag=${tag?.id ?: ""} message=${error.message.orEmpty()}",
            "error"
        )
    }
}
