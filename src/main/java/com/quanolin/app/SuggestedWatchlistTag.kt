/*
 * Attaches a suggested tag to one watched stock, creating the tag on the server first when no
 * loaded tag has the same name. Control runs through a name check, an optional create step that
 * also reloads the tag list, then the assignment, whose result replaces the watchlist before a
 * quote refresh starts. Each failed server call sets a user-facing retry message and reports a
 * client issue, while coroutine cancellation is rethrown.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CancellationException

internal suspend fun saveSuggestedWatchlistTag(
    scope: kotlinx.coroutines.CoroutineScope,
    api: ApiClient,
    suggestion: WatchlistTagSuggestion,
    stock: WatchStock,
    watchlist: MutableState<List<WatchStock>>,
    watchlistTags: MutableState<List<WatchlistTag>>,
    watchTagMessage: MutableState<String>,
    watchSyncStatus: MutableState<String>,
    watchStatus: MutableState<String>,
    watchQuoteRefreshInFlight: MutableState<Boolean>,
    watchlistSelectedMarket: MutableState<String>,
    pendingWatchlistRenderReason: java.util.concurrent.atomic.AtomicReference<String>,
    pendingWatchlistRenderAtNanos: java.util.concurrent.atomic.AtomicLong,
    currentScreen: State<Screen>,
    watchDiagnostics: MutableState<String>,
    clientLogTimes: MutableMap<String, Long>
) {
    // Rejected names return before the message is cleared and before any server call.
    if (isDeprecatedDefaultWatchlistTagName(suggestion.name) ||
        isTagEquivalentToAnyWatchStock(suggestion.name, watchlist.value)
    ) {
        watchTagMessage.value = "这个标签已停用，请换一个自定义名称。"
        return
    }
    watchTagMessage.value = ""
    // Matching is by exact name, so an existing tag is reused and no create request is sent.
    val existingTag = watchlistTags.value.firstOrNull { it.name == suggestion.name }
    val targetTag = if (existingTag != null) {
        existingTag
    } else {
        val created = runCatching {
            api.saveWatchlistTag(
                tag = null,
                name = suggestion.name,
                color = suggestion.color,
                sortOrder = null
            )
        }
        val createError = created.exceptionOrNull()
        // runCatching also catches CancellationException, so it is rethrown here to let
        // cancellation reach the caller instead of being reported as a save failure.
        if (createError is CancellationException) throw createError
        if (createError != null) {
            watchTagMessage.value = "标签未保存，请稍后再试。"
            reportClientIssue(
                clientLogTimes,
                api,
                "watchlist_suggested_tag_create_failed",
                "watchlist",
                "推荐标签创建失败",
                "symbol=${stock.symbol} tag=${suggestion.name} message=${createError.message.orEmpty()}",
                "error"
            )
            return
        }
        val createdTag = created.getOrThrow()
        // The tag list is reloaded and filtered against the current watchlist, but the id used
        // below comes from the created tag itself.
        watchlistTags.value = activeWatchlistTags(api.loadWatchlistTags(), watchlist.value)
        createdTag
    }
    // The assignment returns the updated watchlist, which replaces the local one on success.
    val assigned = runCatching { assignWatchlistTag(targetTag.id, api, stock.symbol) }
    val assignError = assigned.exceptionOrNull()
    if (assignError == null) {
        watchlist.value = assigned.getOrThrow()
        watchTagMessage.value = ""
        // Quotes are refreshed only after a successful assignment, so they are fetched for the new
        // watchlist.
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
    } else {
        // If assignment fails after a create, the new tag stays in the list while the watchlist
        // keeps its previous value.
        if (assignError is CancellationException) throw assignError
        watchTagMessage.value = "标签未保存，请稍后再试。"
        reportClientIssue(
            clientLogTimes,
            api,
            "watchlist_suggested_tag_assign_failed",
            "watchlist",
            "推荐标签绑定失败",
            "symbol=${stock.symbol} tag=${suggestion.name} message=${assignError.message.orEmpty()}",
            "error"
        )
    }
}
