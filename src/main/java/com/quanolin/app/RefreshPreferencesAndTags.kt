/*
 * Four launchers each start a coroutine on the given scope that loads one set of server data
 * through ApiClient and, on success, writes it into a Compose MutableState. Filter and sort
 * preferences are also saved back through the client after the state is set, while rules and tags
 * are only held in state. Failed filter, rule and sort loads go to reportClientIssue with the
 * shared clientLogTimes map and the same 1800000L value. Failed tag loads are dropped without a
 * report.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Coroutine launchers that reload watchlist filter preferences, market data rules, sort preferences
// and tags from the server. Failed preference and rule loads are reported to the client log.
internal fun refreshFilterPreference(
    scope: CoroutineScope,
    client: ApiClient,
    watchlistFilterPreference: MutableState<WatchlistFilterPreference>,
    clientLogTimes: MutableMap<String, Long>
) {
    scope.launch {
        runCatching {
            client.loadRemoteWatchlistFilterPreference()
        }.onSuccess { remote ->
            watchlistFilterPreference.value = remote
            // The state is set before the save, so the remote value shows even if saving is slow.
            client.saveWatchlistFilterPreference(remote)
        }.onFailure { error ->
            if (error is CancellationException) throw error
            reportClientIssue(
                clientLogTimes,
                client,
                "watchlist_filter_pref_load_failed",
                "watchlist",
                "自选筛选偏好同步失败",
                "message=${error.message.orEmpty()}",
                "warn",
                1800000L,
            )
        }
    }
}

internal fun refreshMarketDataRules(
    scope: CoroutineScope,
    client: ApiClient,
    marketDataRules: MutableState<MarketDataRules>,
    clientLogTimes: MutableMap<String, Long>
) {
    scope.launch {
        runCatching {
            // Unlike the two preference loaders, rules are kept only in the state and never saved.
            client.loadMarketDataRules()
        }.onSuccess { remote ->
            marketDataRules.value = remote
        }.onFailure { error ->
            if (error is CancellationException) throw error
            reportClientIssue(
                clientLogTimes,
                client,
                "market_data_rules_failed",
                "quote",
                "行情频率规则同步失败",
                "message=${error.message.orEmpty()}",
                "warn",
                1800000L,
            )
        }
    }
}

internal fun refreshSortPreferences(
    scope: CoroutineScope,
    client: ApiClient,
    watchlistSortPreferences: MutableState<Map<String, WatchlistSortPreference>>,
    clientLogTimes: MutableMap<String, Long>
) {
    scope.launch {
        runCatching {
            client.loadRemoteWatchlistSortPreferences()
        }.onSuccess { remote ->
            // An empty remote map keeps the local preferences.
            if (remote.isNotEmpty()) {
                watchlistSortPreferences.value = remote
                // The save runs only on a non-empty map, so the saved copy is never cleared from
                // here.
                client.saveWatchlistSortPreferences(remote)
            }
        }.onFailure { error ->
            if (error is CancellationException) throw error
            reportClientIssue(
                clientLogTimes,
                client,
                "watchlist_sort_pref_load_failed",
                "watchlist",
                "自选排序偏好同步失败",
                "message=${error.message.orEmpty()}",
                "warn",
                1800000L,
            )
        }
    }
}

internal fun refreshTags(
    scope: CoroutineScope,
    client: ApiClient,
    watchlist: MutableState<List<WatchStock>>,
    watchlistTags: MutableState<List<WatchlistTag>>
) {
    scope.launch {
        // The watchlist value is read when the tags arrive, not when the launch starts.
        runCatching { client.loadWatchlistTags() }.onSuccess { tags ->
            watchlistTags.value =
                activeWatchlistTags(tags, watchlist.value)
        }
    }
}
