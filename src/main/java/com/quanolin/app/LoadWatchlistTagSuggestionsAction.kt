package com.quanolin.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class LoadWatchlistTagSuggestionsAction(
    private val api: ApiClient,
    private val symbol: String,
    private val watchlistTagSuggestions: MutableState<Map<String, List<WatchlistTagSuggestion>>>,
    private val clientLogTimes: MutableMap<String, Long>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // runCatching also catches cancellation, so a cancelled load is rethrown in onFailure
        // instead of being reported as a failure.
        runCatching { api.loadWatchlistTagSuggestions(symbol) }
            .onSuccess { tags ->
                // Adds or replaces the suggestions for this symbol in a new map.
                val current = watchlistTagSuggestions.value
                // A new map is always assigned, so observers of the state see the change.
                watchlistTagSuggestions.value = if (current.isEmpty()) {
                    // The singleton map is immutable; the else branch copies before writing, so a
                    // later update never mutates it in place.
                    java.util.Collections.singletonMap(symbol, tags)
                } else {
                    current.toMutableMap().also { it[symbol] = tags }
                }
            }
            .onFailure { error ->
                if (error is CancellationException) throw error
                reportClientIssue(
                    clientLogTimes = clientLogTimes,
                    client = api,
                    key = "watchlist_tag_suggestions_failed",
                    stage = "watchlist",
                    title = "自选标签推荐加载失败",
                    detail = "symbol=${symbol} message=${error.message.orEmpty()}",
                    level = "warn",
                )
            }
    }
}
