/*
 * Keeps the bound account profile in sync with the server, looping until a profile load succeeds.
 * Each pass runs the retrying loader on the IO dispatcher. A successful load with an invalid
 * profile clears the account data and sends the user to the login screen. A valid profile is
 * stored and may start a forced, quiet watchlist refresh. A failed load shows a one-time hint,
 * marks the network not ready and waits two seconds before trying again. The many delegates are
 * Compose state shared with the screens and with refreshWatchlist.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

internal class ProfileSyncLambda(
    private val api: ApiClient,
    private val profileDelegate: MutableState<XueqiuProfile?>,
    private val watchStatusDelegate: MutableState<String>,
    private val accountNetworkReadyDelegate: MutableState<Boolean>,
    private val cubesDelegate: MutableState<List<CubeSummary>>,
    private val watchlistDelegate: MutableState<List<WatchStock>>,
    private val watchSyncStatusDelegate: MutableState<String>,
    private val loginMessageDelegate: MutableState<String>,
    private val navController: NavHostController,
    private val startScreen: Screen,
    private val scope: CoroutineScope,
    private val pendingWatchlistRenderReason: AtomicReference<String>,
    private val pendingWatchlistRenderAtNanos: AtomicLong,
    private val currentScreenDelegate: State<Screen>,
    private val watchEmptyTitleDelegate: MutableState<String>,
    private val watchEmptyMessageDelegate: MutableState<String>,
    private val watchDiagnosticsDelegate: MutableState<String>,
    private val clientLogTimes: MutableMap<String, Long>,
    private val marketHubBootstrapPhaseDelegate: MutableState<MarketHubBootstrapPhase>,
    private val watchQuoteRefreshInFlightDelegate: MutableState<Boolean>,
    private val watchlistSelectedMarketDelegate: MutableState<String>,
    private val watchTagMessageDelegate: MutableState<String>,
    private val clientWatchlistSyncInFlightDelegate: MutableState<Boolean>,
    private val lastClientWatchlistSyncAtDelegate: MutableLongState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Syncing starts only when an already valid profile is bound; otherwise nothing is loaded
        // and the ready flag is left unchanged.
        if (!isValidBoundProfile(profileDelegate.value)) return
        var refreshHintShown = false
        // The loop ends only on a successful load, whether or not the profile is valid. Failures
        // repeat every 2 s with no upper limit until the coroutine is cancelled, because delay is
        // cancellable.
        while (true) {
            // Each pass can make up to three savedProfile calls, with about 480 ms of backoff,
            // before this loop's own 2 s wait.
            val loaded = withContext(Dispatchers.IO) {
                ProfileRetryLambda(api).invoke()
            }
            val next = loaded.getOrNull()
            if (loaded.isSuccess) {
                // A successful load that returns a null or invalid profile means the binding has
                // expired. Cubes and the watchlist are wiped so no stale account data stays on
                // screen.
                if (!isValidBoundProfile(next)) {
                    profileDelegate.value = null
                    cubesDelegate.value = emptyList()
                    watchlistDelegate.value = emptyList()
                    watchSyncStatusDelegate.value = "credential_expired"
                    watchStatusDelegate.value = "绑定信息已失效，请重新登录后同步数据"
                    loginMessageDelegate.value = "绑定信息已失效，请重新绑定账号"
                    // Navigation runs after the state is cleared, so the login screen finds its
                    // message already set.
                    switchTab(navController, startScreen, Screen.Login)
                } else {
                    profileDelegate.value = next
                    // If auto-sync isn't due, the network is marked ready at once; otherwise
                    // readiness waits for the refresh's after callback.
                    if (api.shouldAutoSyncWatchlistNow()) {
                        // this.scope is the constructor scope, because inside this method invoke's
                        // scope parameter shadows it. Readiness is set only when the refresh calls
                        // after.
                        refreshWatchlist(
                            scope = this.scope,
                            watchStatus = watchStatusDelegate,
                            api = api,
                            watchlist = watchlistDelegate,
                            pendingWatchlistRenderReason = pendingWatchlistRenderReason,
                            pendingWatchlistRenderAtNanos = pendingWatchlistRenderAtNanos,
                            currentScreen = currentScreenDelegate,
                            watchSyncStatus = watchSyncStatusDelegate,
                            watchEmptyTitle = watchEmptyTitleDelegate,
                            watchEmptyMessage = watchEmptyMessageDelegate,
                            watchDiagnostics = watchDiagnosticsDelegate,
                            clientLogTimes = clientLogTimes,
                            marketHubBootstrapPhase = marketHubBootstrapPhaseDelegate,
                            watchQuoteRefreshInFlight = watchQuoteRefreshInFlightDelegate,
                            watchlistSelectedMarket = watchlistSelectedMarketDelegate,
                            watchTagMessage = watchTagMessageDelegate,
                            clientWatchlistSyncInFlight = clientWatchlistSyncInFlightDelegate,
                            lastClientWatchlistSyncAt = lastClientWatchlistSyncAtDelegate,
                            profile = profileDelegate,
                            force = true,
                            quiet = true,
                            after = { accountNetworkReadyDelegate.value = true },
                        )
                    } else {
                        accountNetworkReadyDelegate.value = true
                    }
                }
                // The expired-credential branch also reaches this break, so an invalid binding is
                // never retried.
                break
            } else if (!refreshHintShown) {
                watchStatusDelegate.value = "已显示本地数据，安全凭据正在后台恢复"
                refreshHintShown = true
            }
            // This is reached only on failure, since every success breaks out above, so readiness
            // is cleared on each failed pass.
            accountNetworkReadyDelegate.value = false
            delay(2000L)
        }
    }
}
