/*
 * Asks the server to delete the account, then clears the local account and resets app state,
 * whatever the server call returned. It drops the profile, market-hub readiness and watchlist
 * data, moves navigation to the login screen and sets the login and watchlist empty-state texts.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal suspend fun deleteAccountAndReset(
    api: ApiClient,
    profile: MutableState<XueqiuProfile?>,
    accountNetworkReady: MutableState<Boolean>,
    marketHubEnabled: MutableState<Boolean>,
    marketHubBootstrapPhase: MutableState<MarketHubBootstrapPhase>,
    synchronizedMarketHubSignature: MutableState<String>,
    navController: NavHostController,
    startScreen: Screen,
    loginMessage: MutableState<String>,
    cubes: MutableState<List<CubeSummary>>,
    watchlist: MutableState<List<WatchStock>>,
    watchSyncStatus: MutableState<String>,
    watchStatus: MutableState<String>,
    watchEmptyTitle: MutableState<String>,
    watchEmptyMessage: MutableState<String>,
    watchDiagnostics: MutableState<String>,
) {
    // runCatching swallows every exception here, cancellation included, so the local clearing
    // below runs even when the delete request fails.
    runCatching { api.deleteAccount() }
    api.clearAccount()
    profile.value = null
    accountNetworkReady.value = false
    marketHubEnabled.value = false
    // The market-hub flags go back to their initial values (disabled, Waiting, empty signature) so
    // a later login starts from the same state as a fresh one.
    marketHubBootstrapPhase.value = MarketHubBootstrapPhase.Waiting
    synchronizedMarketHubSignature.value = ""
    switchTab(navController, startScreen, Screen.Login)
    loginMessage.value = "已退出绑定，请重新登录雪球账号"
    cubes.value = emptyList()
    watchlist.value = emptyList()
    watchSyncStatus.value = "credential_missing"
    watchStatus.value = "登录雪球后同步自选股"
    watchEmptyTitle.value = "先登录雪球账号"
    watchEmptyMessage.value = "登录后，雪屋会同步你在雪球里的自选股。"
    watchDiagnostics.value = ""
}
