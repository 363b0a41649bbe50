/*
 * Runs a watchlist sync from the phone's own Xueqiu cookies and gathers small helpers for
 * watchlist startup text, quote filtering, quote-stream errors, hub signatures and placeholder
 * rows. The sync reads and writes Compose state holders that its caller owns. It guards itself
 * with an in-flight flag and a last-run time, then merges the result into the shared watchlist off
 * the main thread. It then publishes the status, message and diagnostics, and may hand off to
 * refreshWatchlistQuotes. The other functions are pure and depend only on their arguments.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun syncWatchlistFromDevice(
    scope: CoroutineScope,
    clientWatchlistSyncInFlight: MutableState<Boolean>,
    lastClientWatchlistSyncAt: MutableLongState,
    clientLogTimes: MutableMap<String, Long>,
    client: ApiClient,
    profile: MutableState<XueqiuProfile?>,
    watchlist: MutableState<List<WatchStock>>,
    pendingWatchlistRenderReason: AtomicReference<String>,
    pendingWatchlistRenderAtNanos: AtomicLong,
    currentScreen: State<Screen>,
    watchSyncStatus: MutableState<String>,
    watchStatus: MutableState<String>,
    watchDiagnostics: MutableState<String>,
    marketHubBootstrapPhase: MutableState<MarketHubBootstrapPhase>,
    watchQuoteRefreshInFlight: MutableState<Boolean>,
    watchlistSelectedMarket: MutableState<String>,
    reason: String,
    quiet: Boolean
) {
    val now = System.currentTimeMillis()
    // A sync starts only when none is in flight, the 60-second gap since the last run has passed
    // for quiet calls, and shouldInitializeDeviceCookieFallback agrees. That check returns !quiet,
    // so only non-quiet calls get past it. For example, a quiet call 30_000 ms after the last run
    // fails both the gap test and the fallback check.
    if (!clientWatchlistSyncInFlight.value &&
        (!quiet || now - lastClientWatchlistSyncAt.longValue >= 60_000L) &&
        shouldInitializeDeviceCookieFallback(quiet)
    ) {
        val cookie = captureXueqiuCookies("https://xueqiu.com/")
        // A blank cookie returns before the flag and timestamp are touched, so a later call can
        // try again at once.
        if (cookie.isBlank()) {
            reportClientIssue(
                clientLogTimes = clientLogTimes,
                client = client,
                key = "watchlist_client_cookie_missing",
                stage = "watchlist",
                title = "手机端缺少雪球 Cookie",
                detail = "reason=$reason"
            )
            return
        }
        // The flag and timestamp are set on the calling thread before launch, so a second call
        // made before the coroutine runs sees the flag and returns.
        clientWatchlistSyncInFlight.value = true
        lastClientWatchlistSyncAt.longValue = now
        scope.launch {
            try {
                runCatching {
                    // With no profile loaded, the user id goes out as an empty string.
                    client.syncWatchlistFromXueqiuCookie(cookie, profile.value?.userId.orEmpty())
                }.onSuccess { sync ->
                    val startNanos = System.nanoTime()
                    // Rows are merged off the main thread.
                    val (currentRows, mergedRows) = mergeLatestWatchlist(watchlist) { refreshWatchlistMergedRows(it, sync) }
                    // The watchlist is written, and a render marked pending, only when the merge
                    // yields a different list instance. An identical instance skips both.
                    if (mergedRows !== currentRows) {
                        markWatchlistRenderPending(
                            pendingWatchlistRenderReason,
                            pendingWatchlistRenderAtNanos,
                            currentScreen,
                            "device_sync",
                            startNanos
                        )
                        watchlist.value = mergedRows
                    }
                    watchSyncStatus.value = sync.status
                    watchStatus.value = sync.message
                    watchDiagnostics.value = sync.diagnostics
                    // The auto-sync time is recorded only when isSuccessfulAccountDataSync accepts
                    // both the status and the number of returned stocks.
                    if (isSuccessfulAccountDataSync(sync.status, sync.stocks.size)) {
                        client.markWatchlistAutoSyncedNow(System.currentTimeMillis())
                    }
                    reportWatchlistDataIssues(clientLogTimes, client, "client_xueqiu_$reason", sync)
                    // Quotes are refreshed here only if the sync returned stocks, none of them has
                    // a recent quote update, and the market hub bootstrap phase is Disabled or
                    // Failed.
                    if (sync.stocks.isNotEmpty() &&
                        !hasRecentQuoteUpdate(sync.stocks) &&
                        setOf(MarketHubBootstrapPhase.Disabled, MarketHubBootstrapPhase.Failed)
                            .contains(marketHubBootstrapPhase.value)
                    ) {
                        refreshWatchlistQuotes(
                            scope,
                            watchQuoteRefreshInFlight,
                            watchlistSelectedMarket,
                            client,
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
                }.onFailure { error ->
                    if (error is CancellationException) throw error
                    // Quiet calls leave the visible status untouched on failure, but the issue is
                    // reported either way.
                    if (!quiet) {
                        watchSyncStatus.value = "access_verification"
                        watchStatus.value = error.message ?: "需要完成雪球验证"
                        watchDiagnostics.value = "请在“我的”打开雪球页面完成验证后重试。"
                    }
                    reportClientIssue(
                        clientLogTimes = clientLogTimes,
                        client = client,
                        key = "watchlist_client_sync_failed",
                        stage = "watchlist",
                        title = "手机端雪球自选同步失败",
                        detail = "reason=$reason message=${error.message.orEmpty()}",
                        level = "warn"
                    )
                }
            } finally {
                // Cleared however the sync ends, even when a handler throws or the scope is
                // cancelled, which lets later calls start a new sync.
                clientWatchlistSyncInFlight.value = false
            }
        }
    }
}

/**
 * The fourth value is a status key: "loading" when an account is bound, "credential_missing"
 * otherwise.
 */
fun initialWatchlistStartupState(hasBoundAccount: Boolean): WatchlistStartupState {
    if (hasBoundAccount) {
        return WatchlistStartupState(
            "正在恢复自选股",
            "正在恢复已绑定账号",
            "正在加载自选股和标签，请稍候。",
            "loading"
        )
    }
    return WatchlistStartupState(
        "登录雪球后同步自选股",
        "先登录雪球账号",
        "登录后，雪屋会同步你在雪球里的自选股。",
        "credential_missing"
    )
}

/**
 * A row counts as actionable only if it passes all five checks. For example, a row with assetType
 * "futures", or whose normalized symbol ends in "MAIN", returns false.
 */
fun isActionableWatchQuote(stock: WatchStock): Boolean {
    return !setOf("unlisted", "unsupported").contains(stock.tradingStatus) &&
        !setOf("future", "futures").contains(stock.assetType) &&
        !normalizeStockSymbol(stock.symbol).endsWith("MAIN") &&
        !stock.marketStatus.contains("暂未上市") &&
        !stock.marketStatus.contains("不支持")
}

fun isExpectedQuoteStreamDisconnect(error: Throwable): Boolean {
    val message = error.message.orEmpty()
    // The English phrases match without regard to case, so an error whose message is "Socket
    // closed" counts as expected. The Chinese phrase must match exactly.
    return error is CancellationException ||
        message.contains("cancel", ignoreCase = true) ||
        message.contains("software caused connection abort", ignoreCase = true) ||
        message.contains("socket closed", ignoreCase = true) ||
        message.contains("行情增量已过期，需要重新同步")
}

/**
 * The signature does not depend on row order or on duplicates. For example, account " a1 " with
 * symbols normalizing to "SH600000", "AAPL" and "AAPL" gives "a1|AAPL,SH600000". Symbols that
 * normalize to blank are dropped.
 */
fun marketHubWatchlistSignature(accountId: String, stocks: Collection<WatchStock>): String {
    return buildString {
        append(accountId.trim())
        append('|')
        stocks.asSequence()
            .map { normalizeStockSymbol(it.symbol) }
            .filter(String::isNotBlank)
            .distinct()
            .sorted()
            .joinTo(this, ",")
    }
}

/**
 * Every numeric field starts at 0.0 and the trading status is "unknown". A blank instrument name
 * falls back to the symbol.
 */
fun marketInstrumentStockSeed(instrument: MarketInstrument): WatchStock {
    return WatchStock(
        instrument.symbol,
        instrument.name.ifBlank { instrument.symbol },
        instrument.exchange,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        0.0,
        instrument.assetType,
        "unknown",
        "正在读取本地行情",
        false,
        null
    )
}

// Quiet syncs never start the device cookie fallback.
fun shouldInitializeDeviceCookieFallback(quiet: Boolean): Boolean = !quiet
