/*
 * Adds a custom watchlist tag. Names matching a retired default tag, or equivalent to any stock
 * already in the watchlist, are rejected with a message and never reach the API. Otherwise the tag
 * is saved and the tag list reloaded. A failed save sets an error message and reports a client
 * issue.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun addWatchlistTagTask(
    name: String,
    watchlist: MutableState<List<WatchStock>>,
    watchTagMessage: MutableState<String>,
    api: ApiClient,
    color: String,
    scope: CoroutineScope,
    watchlistTags: MutableState<List<WatchlistTag>>,
    clientLogTimes: MutableMap<String, Long>,
) {
    if (isDeprecatedDefaultWatchlistTagName(name) || isTagEquivalentToAnyWatchStock(name, watchlist.value)) {
        watchTagMessage.value = "这个标签已停用，请换一个自定义名称。"
        return
    }
    runCatching { api.saveWatchlistTag(name = name, color = color, sortOrder = null, tag = null) }
        .onSuccess {
            watchTagMessage.value = ""
            refreshTags(scope, api, watchlist, watchlistTags)
        }
        .onFailure { error ->
            if (error is CancellationException) throw error
            watchTagMessage.value = "标签保存失败，请稍后重试。"
            reportClientIssue(
                clientLogTimes,
                api,
                key = "watchlist_tag_add_failed",
                stage = "watchlist",
                title = "新增自选标签失败",
                detail = "message=${error.message.orEmpty()}",
                level = "error",
            )
        }
}
