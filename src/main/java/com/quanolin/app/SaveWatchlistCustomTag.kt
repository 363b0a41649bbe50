/*
 * Attaches a user-typed tag to one watchlist stock. The name is validated first. An existing tag
 * with that name is reused; otherwise a new tag is created on the server and the local tag list is
 * reloaded. The tag is then assigned to the stock, the returned list replaces the watchlist, and a
 * quote refresh starts. Failures set a user-facing message and are reported as client issues,
 * while cancellation is rethrown.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

suspend fun saveWatchlistCustomTag(
    name: String,
    watchlist: MutableState<List<WatchStock>>,
    watchTagMessage: MutableState<String>,
    watchlistTags: MutableState<List<WatchlistTag>>,
    api: ApiClient,
    stock: WatchStock,
    scope: CoroutineScope,
    watchQuoteRefreshInFlight: MutableState<Boolean>,
    watchlistSelectedMarket: MutableState<String>,
    pendingWatchlistRenderReason: AtomicReference<String>,
    pendingWatchlistRenderAtNanos: AtomicLong,
    currentScreen: State<Screen>,
    watchSyncStatus: MutableState<String>,
    watchStatus: MutableState<String>,
    watchDiagnostics: MutableState<String>,
    clientLogTimes: MutableMap<String, Long>,
) {
    // Trims, then keeps at most 16 characters; a blank result exits silently without setting any
    // message.
    val tagName = name.trim().take(16)
    if (tagName.isBlank()) return
    // Rejects names that match a deprecated default tag or any watchlist stock, and shows the user
    // why.
    if (isDeprecatedDefaultWatchlistTagName(tagName) || isTagEquivalentToAnyWatchStock(tagName, watchlist.value)) {
        watchTagMessage.value = "这个标签不可用，不能与股票名称或代码相同。"
        return
    }
    // Clears any earlier message before the network calls start.
    watchTagMessage.value = ""
    // Reuse matches the exact name; on creation, the colour comes from the current tags and
    // sortOrder and tag are sent as null.
    val tag = watchlistTags.value.firstOrNull { it.name == tagName } ?: runCatching {
        val color = nextWatchlistTagColor(watchlistTags.value)
        api.saveWatchlistTag(name = tagName, color = color, sortOrder = null, tag = null)
    }.getOrElse {
        // Rethrowing cancellation lets coroutine cancellation propagate instead of being shown and
        // logged as a failed save.
        if (it is CancellationException) throw it
        watchTagMessage.value = "标签未保存，请稍后再试。"
        reportClientIssue(
            clientLogTimes = clientLogTimes,
            client = api,
            key = "watchlist_custom_tag_create_failed",
            stage = "watchlist",
            title = "手写标签创建失败",
            detail = "symbol=${stock.symbol} tag=$tagName message=${it.message.orEmpty()}",
            level = "error",
        )
        // getOrElse is inline, so this returns from saveWatchlistCustomTag itself and no
        // assignment is attempted.
        return
    }.also {
        // A newly created tag reloads the tag list from the server.
        watchlistTags.value = activeWatchlistTags(api.loadWatchlistTags(), watchlist.value)
    }
    // Assignment runs for both reused and new tags; its result is the updated watchlist.
    runCatching {
        assignWatchlistTag(tag.id, api, stock.symbol)
    }.onSuccess { updated ->
        watchlist.value = updated
        watchTagMessage.value = ""
        // Refreshes quotes so the newly tagged list is repriced, sharing the same render-tracking
        // and status state.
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
            clientLogTimes = clientLogTimes,
        )
    }.onFailure {
        // Same cancellation rule as for creation; only other errors reach the message and report.
        if (it is CancellationException) throw it
        watchTagMessage.value = "标签未保存，请稍后再试。"
        reportClientIssue(
            clientLogTimes = clientLogTimes,
            client = api,
            key = "watchlist_custom_tag_assign_failed",
            stage = "watchlist",
            title = "手写标签绑定失败",
            detail = "symbol=${stock.symbol} tag=$tagName message=${it.message.orEmpty()}",
            level = "error",
        )
    }
}
