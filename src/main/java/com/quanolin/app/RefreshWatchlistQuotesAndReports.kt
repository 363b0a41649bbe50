/*
 * Refreshes the watchlist's quotes in the background, merges them into Compose state and sends
 * throttled client diagnostics. refreshWatchlistQuotes is guarded by an in-flight flag. It fetches
 * quotes for one market and merges the rows into the list. It hands a reason and start time to
 * markWatchlistRenderPending, using the same atomics that reportWatchlistRenderCompleted later
 * reads and clears to log drawing time. All issue reports go through reportClientIssue, which
 * throttles each key through a shared time map. Render timing uses its own 30-second gate.
 * switchTab replaces one screen's route with another's.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun refreshWatchlistQuotes(
    scope: CoroutineScope,
    watchQuoteRefreshInFlight: MutableState<Boolean>,
    watchlistSelectedMarket: MutableState<String>,
    api: ApiClient,
    watchlist: MutableState<List<WatchStock>>,
    pendingWatchlistRenderReason: AtomicReference<String>,
    pendingWatchlistRenderAtNanos: AtomicLong,
    currentScreen: State<Screen>,
    watchSyncStatus: MutableState<String>,
    watchStatus: MutableState<String>,
    watchDiagnostics: MutableState<String>,
    clientLogTimes: MutableMap<String, Long>,
    groupOverride: String? = null,
) {
    // The check and set happen on the caller's thread before launching, so a second call while a
    // refresh is running returns early. The finally block resets the flag however the refresh
    // ends.
    if (watchQuoteRefreshInFlight.value) return
    watchQuoteRefreshInFlight.value = true
    scope.launch {
        // A blank override falls back to the selected market, so both null and "" use
        // watchlistSelectedMarket.value.
        val market = groupOverride?.takeUnless { it.isBlank() } ?: watchlistSelectedMarket.value
        try {
            runCatching { api.refreshWatchlistQuotes(market) }.onSuccess { sync ->
                if (sync.stocks.isNotEmpty()) {
                    // The timestamp is taken before the merge, so the elapsed time reported later
                    // covers both the merge and the drawing.
                    val renderStartedAt = System.nanoTime()
                    // The merge runs off the main thread. The identity check below detects whether
                    // anything changed.
                    val (currentWatchlist, mergedWatchlist) =
                        mergeLatestWatchlist(watchlist) { refreshWatchlistQuotesMergedRows(it, sync) }
                    // Only re-render when the merge produced a new list instance.
                    if (mergedWatchlist !== currentWatchlist) {
                        markWatchlistRenderPending(
                            pendingWatchlistRenderReason,
                            pendingWatchlistRenderAtNanos,
                            currentScreen,
                            "quote_refresh",
                            renderStartedAt
                        )
                        // The pending marker is recorded before the new list is published, so any
                        // render that the new value triggers finds the start time already set.
                        watchlist.value = mergedWatchlist
                    }
                    // While the current status is one of these error states, a successful quote
                    // refresh leaves status, message and diagnostics unchanged. For example,
                    // "rate_limited" stays in place. A response with no stocks changes nothing at
                    // all.
                    if (watchSyncStatus.value !in setOf("credential_expired", "access_verification", "rate_limited", "fetch_failed", "no_stocks")) {
                        watchSyncStatus.value = sync.status
                        watchStatus.value = sync.message
                        watchDiagnostics.value = sync.diagnostics
                    }
                    reportWatchlistDataIssues(clientLogTimes, api, "quote_refresh", sync)
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                reportClientIssue(
                    clientLogTimes,
                    api,
                    "watchlist_quote_refresh_failed",
                    "quote",
                    "自选行情刷新失败",
                    "message=${error.message.orEmpty()}",
                    "error"
                )
            }
        } finally {
            watchQuoteRefreshInFlight.value = false
        }
    }
}

// Reports an issue at most once per interval for each key.
internal fun reportClientIssue(
    clientLogTimes: MutableMap<String, Long>,
    client: ApiClient,
    key: String,
    stage: String,
    title: String,
    detail: String,
    level: String = "warn",
    minIntervalMillis: Long = 5 * 60_000L
) {
    val now = System.currentTimeMillis()
    // A key seen for the first time reads 0, so it always passes. With the default 300000 ms
    // interval, a report at t+120000 is dropped and one at t+300000 is sent.
    val lastAt = clientLogTimes[key] ?: 0L
    if (now - lastAt < minIntervalMillis) return
    // The time is stored before sending, so repeats are suppressed even if the send throws.
    clientLogTimes[key] = now
    client.reportClientEvent(stage, title, detail, level)
}

internal fun reportWatchlistDataIssues(
    clientLogTimes: MutableMap<String, Long>,
    client: ApiClient,
    source: String,
    sync: WatchlistSync
) {
    // Only actionable stocks feed the status check and the unreliable-quote check.
    val actionable = sync.stocks.filter { isActionableWatchQuote(it) }
    val hasActionableQuote = hasRecentQuoteUpdate(actionable)
    // The key includes the status, so each status is throttled separately.
    if (actionable.isNotEmpty() && !hasActionableQuote && sync.status !in setOf("synced", "quotes_refreshed")) {
        reportClientIssue(
            clientLogTimes,
            client,
            "watchlist_status_${sync.status}",
            "watchlist",
            "自选同步异常",
            "source=$source status=${sync.status} stocks=${sync.stocks.size} diagnostics=${sync.diagnostics}"
        )
    }

    val missingName = sync.stocks.filter { stock ->
        stock.name.isBlank() || normalizeStockSymbol(stock.name) == normalizeStockSymbol(stock.symbol)
    }
    // At most 8 symbols are sampled, while total gives the full count. An empty list joins to ""
    // and sends nothing.
    val missingNameSample = missingName.take(8).joinToString(",") { it.symbol }
    if (missingNameSample.isNotBlank()) {
        reportClientIssue(
            clientLogTimes,
            client,
            "watchlist_missing_names",
            "watchlist",
            "自选股票名称缺失",
            "source=$source samples=$missingNameSample total=${sync.stocks.size}"
        )
    }

    val unreliableQuotes = actionable.filter { !it.quoteReliable }
    val unreliableSample = unreliableQuotes.take(8).joinToString(",") { it.symbol }
    // Unreliable quotes are reported only when no actionable quote was recently updated.
    if (!hasActionableQuote && unreliableSample.isNotBlank()) {
        reportClientIssue(
            clientLogTimes,
            client,
            "watchlist_quote_unreliable_${sync.status}",
            "quote",
            "自选行情不可用",
            "source=$source status=${sync.status} samples=$unreliableSample diagnostics=${sync.diagnostics}"
        )
    }
}

fun reportWatchlistRenderCompleted(
    pendingRenderAtNanos: AtomicLong,
    lastRenderLogAtMillis: AtomicLong,
    client: ApiClient,
    renderReason: AtomicReference<String>,
    watchlist: MutableState<List<WatchStock>>
) {
    // getAndSet(0) consumes the pending start, so each marked render is timed at most once, and 0
    // means nothing is pending.
    val startedAt = pendingRenderAtNanos.getAndSet(0L)
    if (startedAt <= 0L) return
    val elapsedMillis = (System.nanoTime() - startedAt) / 1_000_000L
    val now = System.currentTimeMillis()
    val lastAt = lastRenderLogAtMillis.get()
    // At most one log per 30 seconds. A timing skipped here has already been cleared.
    if (lastAt > 0L && now - lastAt < 30_000L) return
    // When concurrent callers read the same lastAt, only the caller whose compareAndSet succeeds
    // reports.
    if (!lastRenderLogAtMillis.compareAndSet(lastAt, now)) return
    client.reportClientEvent(
        area = "performance",
        message = "自选可见数据完成绘制",
        detail = "reason=${renderReason.get()} elapsedMs=$elapsedMillis stocks=${watchlist.value.size}",
        level = if (elapsedMillis > 30) "warn" else "info"
    )
}

fun switchTab(navController: NavController, from: Screen, to: Screen) {
    navController.navigate(appScreenRoute(to)) {
        // Popping the source route inclusively removes the old tab from the back stack, and
        // launchSingleTop avoids stacking a duplicate of the target.
        popUpTo(appScreenRoute(from)) { inclusive = true }
        launchSingleTop = true
    }
}
