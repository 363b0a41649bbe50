/*
 * Loads a watchlist sync from the ApiClient in a launched coroutine, merges it into the current
 * rows with mergeLatestWatchlist and publishes the sync status, messages and diagnostics through
 * the shared Compose state holders. A successful sync can start a quote refresh when the market
 * hub bootstrap is Disabled or Failed. A forced sync that hits access_verification also starts a
 * device sync. Failures are reported as client issues, and the callback `after` runs once either
 * outcome has been handled.
 */
package com.quanolin.app

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Loads the watchlist from the server (a full refresh when forced), merges it into the
// current rows off the main thread and updates the watchlist status, empty-state and help texts.
/**
 * Merges the watchlist off the main thread. A list that changed meanwhile is merged again from the
 * latest rows, so updates made during the merge are not lost. Returns the rows merged and the
 * result.
 */
internal suspend fun mergeLatestWatchlist(
    watchlist: State<List<WatchStock>>,
    merge: (List<WatchStock>) -> List<WatchStock>,
): Pair<List<WatchStock>, List<WatchStock>> {
    // Read on the caller's context before switching threads, so the reference check below compares
    // against exactly the list that was merged.
    val snapshot = watchlist.value
    val merged = withContext(Dispatchers.Default) { merge(snapshot) }
    val latest = watchlist.value
    // The check is by reference, not content. If the state was replaced during the merge (snapshot
    // A, value now B), merge(B) runs again on the current context rather than on
    // Dispatchers.Default.
    return if (latest === snapshot) snapshot to merged else latest to merge(latest)
}

/**
 * The flag force chooses refreshWatchlistSync over loadWatchlistSync. The flag quiet hides the
 * progress text and the help tag, and it keeps the failure texts from overwriting anything while
 * rows exist.
 */
internal fun refreshWatchlist(
    scope: CoroutineScope,
    watchStatus: MutableState<String>,
    api: ApiClient,
    watchlist: MutableState<List<WatchStock>>,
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
    watchTagMessage: MutableState<String>,
    clientWatchlistSyncInFlight: MutableState<Boolean>,
    lastClientWatchlistSyncAt: MutableLongState,
    profile: MutableState<XueqiuProfile?>,
    force: Boolean = false,
    quiet: Boolean = false,
    after: () -> Unit = {}
) {
    scope.launch {
        if (!quiet) watchStatus.value = "正在同步自选股..."
        // Cancellation is passed on; any other error becomes a failed result.
        val result = try {
            Result.success(if (force) api.refreshWatchlistSync() else api.loadWatchlistSync())
        } catch (e: CancellationException) {
            // On the JVM, coroutine cancellation exceptions are subclasses of this class, so a
            // cancelled scope is not turned into a failed result.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        result.onSuccess { sync ->
            val syncReceivedAt = System.nanoTime()
            val (currentWatchlist, mergedRows) = mergeLatestWatchlist(watchlist) { refreshWatchlistMergedRows(it, sync) }
            // Only a different list instance counts as a change. If the same list comes back, no
            // render is marked pending and the state is not written.
            val watchlistChanged = mergedRows !== currentWatchlist
            if (watchlistChanged) {
                // Marked before the write, so the pending reason and timestamp are set when the
                // new rows appear. The time was taken before merging, so it includes the merge
                // duration.
                markWatchlistRenderPending(
                    pendingWatchlistRenderReason,
                    pendingWatchlistRenderAtNanos,
                    currentScreen,
                    if (force) "full_sync" else "snapshot_sync",
                    syncReceivedAt
                )
                watchlist.value = mergedRows
            }
            watchSyncStatus.value = sync.status
            watchStatus.value = sync.message
            // The else branch gives a title only for an unlisted status with no stocks. An
            // unlisted status with stocks clears the title to an empty string.
            val emptyTitle = when (sync.status) {
                "credential_missing", "credential_expired" -> "需要重新登录雪球"
                "access_verification" -> "雪球要求访问验证"
                "rate_limited" -> "雪球访问太频繁"
                "no_stocks" -> "没有读到雪球自选股"
                else -> if (sync.stocks.isEmpty()) "暂时没有自选股数据" else ""
            }
            watchEmptyTitle.value = emptyTitle
            watchEmptyMessage.value = sync.message
            watchDiagnostics.value = sync.diagnostics
            // The auto-sync time, in wall-clock milliseconds, is recorded only for forced syncs
            // that isSuccessfulAccountDataSync accepts.
            if (force && isSuccessfulAccountDataSync(sync.status, sync.stocks.size)) {
                api.markWatchlistAutoSyncedNow(System.currentTimeMillis())
            }
            reportWatchlistDataIssues(
                clientLogTimes,
                api,
                if (force) "force_sync" else "sync",
                sync
            )
            // Quotes are fetched here only when stocks arrived and the market hub bootstrap is
            // Disabled or Failed.
            if (
                sync.stocks.isNotEmpty() &&
                listOf(MarketHubBootstrapPhase.Disabled, MarketHubBootstrapPhase.Failed)
                    .contains(marketHubBootstrapPhase.value)
            ) {
                refreshWatchlistQuotes(
                    scope,
                    watchQuoteRefreshInFlight,
                    watchlistSelectedMarket,
                    api,
                    watchlist,
                    pendingWatchlistRenderReason,
                    pendingWatchlistRenderAtNanos,
                    currentScreen,
                    watchSyncStatus,
                    watchStatus,
                    watchDiagnostics,
                    clientLogTimes
                )
            }
            if (!quiet && sync.status in listOf("credential_missing", "credential_expired", "access_verification")) {
                // If watchlistSyncHelp returns null, the tag message keeps its previous value.
                watchlistSyncHelp(sync.status, sync.diagnostics, sync.stocks.size)
                    ?.let { watchTagMessage.value = "${it.first}：${it.second}" }
            }
            // Only a forced sync falls back to the device sync. It passes quiet through and uses
            // the reason "server_access_verification".
            if (force && sync.status == "access_verification") {
                syncWatchlistFromDevice(
                    scope,
                    clientWatchlistSyncInFlight,
                    lastClientWatchlistSyncAt,
                    clientLogTimes,
                    api,
                    profile,
                    watchlist,
                    pendingWatchlistRenderReason,
                    pendingWatchlistRenderAtNanos,
                    currentScreen,
                    watchSyncStatus,
                    watchStatus,
                    watchDiagnostics,
                    marketHubBootstrapPhase,
                    watchQuoteRefreshInFlight,
                    watchlistSelectedMarket,
                    "server_access_verification",
                    quiet
                )
            }
        }.onFailure { error ->
            val failureMessage = error.message ?: "自选股同步失败，请稍后重试"
            // A quiet refresh with existing rows leaves all texts untouched. Otherwise the failure
            // message replaces them and the diagnostics are cleared.
            if (!quiet || watchlist.value.isEmpty()) {
                watchStatus.value = failureMessage
                watchSyncStatus.value = "fetch_failed"
                watchEmptyTitle.value = "暂时无法同步自选股"
                watchEmptyMessage.value = failureMessage
                watchDiagnostics.value = ""
            }
            // Reported whether or not quiet is set, with force and quiet included in the details.
            reportClientIssue(
                clientLogTimes,
                api,
                "watchlist_sync_failed",
                "watchlist",
                "自选同步请求失败",
                "force=$force quiet=$quiet message=$failureMessage",
                "error"
            )
        }
        // Not reached if the load was cancelled or a handler threw.
        after()
    }
}
