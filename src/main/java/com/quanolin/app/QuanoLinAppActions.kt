package com.quanolin.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

// Callbacks that the root's route body hands to the screens.

internal fun openCubeDetail(
    selectedSymbol: MutableState<String>,
    selectedCubeName: MutableState<String?>,
    current: Screen,
    navController: NavHostController,
    cube: CubeSummary,
) {
    // The detail screen and its top bar read the selection, so it is set before navigating.
    selectedSymbol.value = cube.symbol
    selectedCubeName.value = cube.name
    navigateTo(navController, current, Screen.Detail)
}

internal fun openWatchStockDetail(
    api: ApiClient,
    selectedStockSymbol: MutableState<String?>,
    selectedStockName: MutableState<String?>,
    selectedStockSnapshot: MutableState<WatchStock?>,
    current: Screen,
    navController: NavHostController,
    stock: WatchStock,
) {
    // Background chart work yields to the detail screen's own loading.
    api.prioritizeStockDetailLoading()
    selectedStockSymbol.value = stock.symbol
    selectedStockName.value = stock.name
    selectedStockSnapshot.value = stock
    navigateTo(navController, current, Screen.StockDetail)
}

/**
 * A search result has no quote yet, so the detail opens on the instrument's placeholder row.
 */
internal fun openMarketInstrument(
    api: ApiClient,
    selectedStockSymbol: MutableState<String?>,
    selectedStockName: MutableState<String?>,
    selectedStockSnapshot: MutableState<WatchStock?>,
    current: Screen,
    navController: NavHostController,
    instrument: MarketInstrument,
) = openWatchStockDetail(
    api,
    selectedStockSymbol,
    selectedStockName,
    selectedStockSnapshot,
    current,
    navController,
    marketInstrumentStockSeed(instrument),
)

internal fun openCompareWithSymbols(
    selectedCompareSymbols: MutableState<List<String>>,
    current: Screen,
    navController: NavHostController,
    symbols: List<String>,
) {
    selectedCompareSymbols.value = symbols
    navigateTo(navController, current, Screen.StockCompare)
}

internal fun saveNotificationSettings(
    store: NotificationSettingsStore,
    notificationSettings: MutableState<NotificationSettings>,
    settings: NotificationSettings,
) {
    notificationSettings.value = settings
    store.save(settings)
}

/**
 * A tapped notification record opens the tab of its type: rebalances the monitor, credential
 * notices the account tab. Other types stay on the notifications tab.
 */
internal fun routeNotificationType(navController: NavHostController, current: Screen, type: String) {
    val target = when (type) {
        "rebalance" -> Screen.Home
        "credential" -> Screen.Login
        else -> return
    }
    switchTab(navController, current, target)
}

internal fun openNotificationSettings(context: Context) {
    context.startActivity(notificationSettingsIntent(context))
}

/**
 * The avatar is kept per account id.
 */
internal fun saveAccountAvatar(
    store: AccountAvatarStore,
    profile: MutableState<XueqiuProfile?>,
    accountAvatarId: MutableState<String>,
    avatarId: String,
) {
    accountAvatarId.value = avatarId
    store.saveAvatarId(profile.value?.accountId.orEmpty(), avatarId)
}

/**
 * Bumps the verification request and opens the account tab, where the bound login page opens the
 * Xueqiu verification page for it.
 */
internal fun openXueqiuVerification(
    xueqiuVerificationRequest: androidx.compose.runtime.MutableIntState,
    current: Screen,
    navController: NavHostController,
) {
    xueqiuVerificationRequest.intValue += 1
    switchTab(navController, current, Screen.Login)
}
