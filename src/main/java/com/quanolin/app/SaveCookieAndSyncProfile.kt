/*
 * Binds an account from a web-login cookie by sending it to the api. On success it stores the
 * returned profile, resets network and market-hub readiness, goes to the start screen and starts a
 * forced, quiet watchlist refresh. It returns true only when saveCookie succeeded. A blank cookie
 * or a failed call leaves a message in loginMessage and returns false, and cancellation is
 * rethrown rather than reported.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Binds the account from a web-login cookie, then resets account-dependent state and starts a
 * watchlist sync. Tells whether the account was bound.
 */
internal suspend fun saveCookieAndSyncProfile(
    cookie: String,
    profile: MutableState<XueqiuProfile?>,
    loginMessage: MutableState<String>,
    api: ApiClient,
    sourceUrl: String,
    profileHint: String,
    accountNetworkReady: MutableState<Boolean>,
    marketHubEnabled: MutableState<Boolean>,
    marketHubBootstrapPhase: MutableState<MarketHubBootstrapPhase>,
    synchronizedMarketHubSignature: MutableState<String>,
    status: MutableState<String>,
    watchStatus: MutableState<String>,
    navController: NavHostController,
    startScreen: Screen,
    scope: CoroutineScope,
    watchlist: MutableState<List<WatchStock>>,
    pendingWatchlistRenderReason: AtomicReference<String>,
    pendingWatchlistRenderAtNanos: AtomicLong,
    currentScreen: State<Screen>,
    watchSyncStatus: MutableState<String>,
    watchEmptyTitle: MutableState<String>,
    watchEmptyMessage: MutableState<String>,
    watchDiagnostics: MutableState<String>,
    clientLogTimes: MutableMap<String, Long>,
    watchQuoteRefreshInFlight: MutableState<Boolean>,
    watchlistSelectedMarket: MutableState<String>,
    watchTagMessage: MutableState<String>,
    clientWatchlistSyncInFlight: MutableState<Boolean>,
    lastClientWatchlistSyncAt: MutableLongState,
): Boolean {
    // A blank cookie never reaches the api. The message depends on whether a valid profile is
    // already bound, so a bound user is told to sync again and an unbound user is told to log in
    // first.
    if (cookie.isBlank()) {
        loginMessage.value =
            if (isValidBoundProfile(profile.value)) {
                "请先在下方网页确认雪球已登录，再点击同步资料。"
            } else {
                "未检测到雪球 Cookie。请先在下方网页完成登录，再点击保存并检测账号。"
            }
        return false
    }
    // This progress text stays visible while saveCookie suspends; the success or failure branch
    // below replaces it.
    loginMessage.value = "正在识别雪球账号..."
    return runCatching { api.saveCookie(cookie, sourceUrl, profileHint) }
        .onSuccess { xueqiuProfile ->
            profile.value = xueqiuProfile
            // Readiness and bootstrap state are reset for the newly bound account.
            // accountNetworkReady becomes true again only when refreshWatchlist invokes the
            // trailing lambda.
            accountNetworkReady.value = false
            marketHubEnabled.value = false
            marketHubBootstrapPhase.value = MarketHubBootstrapPhase.Waiting
            synchronizedMarketHubSignature.value = ""
            // The label falls back to userId when screenName is blank, so a screenName of "" and a
            // userId of "123" show "123".
            loginMessage.value = "已绑定：${xueqiuProfile.screenName.ifBlank { xueqiuProfile.userId }}"
            status.value = "雪球凭证已保存"
            watchStatus.value = "雪球凭证已保存，正在同步自选股"
            goHome(navController, startScreen)
            // force and quiet are both true. Whether the lambda runs after a failed refresh
            // depends on refreshWatchlist.
            refreshWatchlist(
                scope = scope,
                watchStatus = watchStatus,
                api = api,
                watchlist = watchlist,
                pendingWatchlistRenderReason = pendingWatchlistRenderReason,
                pendingWatchlistRenderAtNanos = pendingWatchlistRenderAtNanos,
                currentScreen = currentScreen,
                watchSyncStatus = watchSyncStatus,
                watchEmptyTitle = watchEmptyTitle,
                watchEmptyMessage = watchEmptyMessage,
                watchDiagnostics = watchDiagnostics,
                clientLogTimes = clientLogTimes,
                marketHubBootstrapPhase = marketHubBootstrapPhase,
                watchQuoteRefreshInFlight = watchQuoteRefreshInFlight,
                watchlistSelectedMarket = watchlistSelectedMarket,
                watchTagMessage = watchTagMessage,
                clientWatchlistSyncInFlight = clientWatchlistSyncInFlight,
                lastClientWatchlistSyncAt = lastClientWatchlistSyncAt,
                profile = profile,
                force = true,
                quiet = true,
            ) { accountNetworkReady.value = true }
        }
        .onFailure {
            // runCatching also catches CancellationException, so rethrowing it keeps cancellation
            // propagating instead of showing it as a login error.
            if (it is CancellationException) throw it
            // The exception's own message is preferred; the default text is used only when that
            // message is null.
            loginMessage.value = it.message ?: "未能识别雪球账号。请确认网页里已经登录雪球。"
        }.isSuccess
}
