/*
 * Deletes a watchlist tag through the API and, on success, clears the tag message and reloads both
 * the tag list and the watchlist. The many state holders are passed straight through to
 * refreshWatchlist, which shares them with the other watchlist loaders. On failure, neither list
 * is reloaded, so the UI keeps showing the tag. Instead, an error message is set and a client
 * issue is reported under its own key.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteWatchlistTagTask(
    api: ApiClient,
    tag: WatchlistTag,
    watchTagMessage: MutableState<String>,
    scope: CoroutineScope,
    watchlist: MutableState<List<WatchStock>>,
    watchlistTags: MutableState<List<WatchlistTag>>,
    watchStatus: MutableState<String>,
    pendingWatchlistRenderReason: AtomicReference<String>,
    pendingWatchlistRenderAtNanos: AtomicLong,
    currentScreen: State<Screen>,
    watchSyncStatus: MutableState<String>,
    watchEmptyTitle: MutableState<String>,
    watchEmptyMessage: MutableState<String>,
    watchDiagnostics: MutableState<String>,
    clientLogTimes: MutableMap<String, Long>,
    marketHubBootstrapPhase: MutableState<MarketHubBootstrapPhase>,
    watchQuoteRefreshInFlight: MutableState<Boolean>,
    watchlistSelectedMarket: MutableState<String>,
    clientWatchlistSyncInFlight: MutableState<Boolean>,
    lastClientWatchlistSyncAt: MutableLongState,
    profile: MutableState<XueqiuProfile?>,
) {
    runCatching { api.deleteWatchlistTag(tag.id) }
        .onSuccess {
            // The message is cleared before the refreshes start, so an earlier add or delete error
            // does not stay visible after this success.
            watchTagMessage.value = ""
            refreshTags(scope, api, watchlist, watchlistTags)
            // This refresh is not forced: force = false. It is called after the tag refresh above.
            refreshWatchlist(
                scope,
                watchStatus,
                api,
                watchlist,
                pendingWatchlistRenderReason,
                pendingWatchlistRenderAtNanos,
                currentScreen,
                watchSyncStatus,
                watchEmptyTitle,
                watchEmptyMessage,
                watchDiagnostics,
                clientLogTimes,
                marketHubBootstrapPhase,
                watchQuoteRefreshInFlight,
                watchlistSelectedMarket,
                watchTagMessage,
                clientWatchlistSyncInFlight,
                lastClientWatchlistSyncAt,
                profile,
                force = false,
            )
        }
        .onFailure { error ->
            if (error is CancellationException) throw error
            watchTagMessage.value = "标签删除失败，请稍后重试。"
            // The report carries only the error message text; an exception without a message
            // yields an empty detail value after the equals sign.
            reportClientIssue(
                clientLogTimes,
                api,
                key = "watchlist_tag_delete_failed",
                stage = "watchlist",
                title = "删除自选标签失败",
                detail = "message=${error.message.orEmpty()}",
                level = "error",
            )
        }
}
