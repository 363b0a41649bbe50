/*
 * Navigation helpers and Compose state plumbing for screens driven by a NavHostController and a
 * Screen type that appScreenRoute maps to routes. Back, home and parent-based navigation each
 * build a navigate or pop call, and the option blocks decide which back-stack entries survive. A
 * long run of private one-line accessors reads and writes single Compose state holders.
 * markWatchlistRenderPending records which view was pending and when, but only while the watched
 * screen is Watchlist. refreshCubes loads cube summaries in a coroutine and fills the result list,
 * the per-symbol timestamp map, the last-refresh time and the error message.
 */
package com.quanolin.app

import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * When popBackStack() returns false, fall back to a parent screen; which parent depends on whether the stored
 * profile is a valid bound profile.
 */
internal fun goBack(
    navController: NavHostController,
    current: Screen,
    profileState: MutableState<XueqiuProfile?>,
    currentTab: Screen
) {
    // popBackStack returns false when no entry could be popped, so the fallback runs only in that
    // case and never after a normal back step.
    if (!navController.popBackStack()) {
        // The fallback parent depends on both the screen being left and whether the stored profile
        // counts as a valid bound profile, so the same screen can lead to different parents.
        val parent = appScreenFallbackParent(
            current,
            isValidBoundProfile(profileState.value)
        )
        // A null parent means no fallback applies, and the call then leaves the navigation state
        // unchanged.
        if (parent != null) {
            switchTab(navController, currentTab, parent)
        }
    }
}

/**
 * The current screen's entry is popped (inclusive), so pressing back from Watchlist does not
 * return to it; launchSingleTop stops a second Watchlist from being stacked when Watchlist is
 * already on top.
 */
internal fun goHome(navController: NavHostController, current: Screen) {
    navController.navigate(appScreenRoute(Screen.Watchlist)) {
            popUpTo(appScreenRoute(current)) { inclusive = true }
            launchSingleTop = true
        }
}

/**
 * From here down to writeString98, each read function returns the holder's value, intValue or
 * longValue, and each write function assigns it; Compose readers of that holder see a change only
 * through such an assignment.
 */
private fun readString100(state: MutableState<String>): String = state.value

private fun writeString101(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readString103(state: MutableState<String>): String = state.value

private fun writeString104(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readString106(state: MutableState<String>): String = state.value

private fun writeString107(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readString109(state: MutableState<String>): String = state.value

private fun writeString110(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readProfile112(state: MutableState<XueqiuProfile>): XueqiuProfile = state.value

private fun writeProfile113(state: MutableState<XueqiuProfile>, xueqiuProfile: XueqiuProfile) {
    state.value = xueqiuProfile
}

private fun readBoolean115(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean116(state: MutableState<Boolean>, boolean: Boolean) {
    state.value = boolean
}

private fun readString118(state: MutableState<String>): String = state.value

private fun writeString119(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readString121(state: MutableState<String>): String = state.value

private fun writeString122(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readRules124(state: MutableState<MarketDataRules>): MarketDataRules = state.value

private fun writeRules125(state: MutableState<MarketDataRules>, marketDataRules: MarketDataRules) {
    state.value = marketDataRules
}

private fun readNotificationSettings127(state: MutableState<NotificationSettings>): NotificationSettings = state.value

private fun writeNotificationSettings128(
    state: MutableState<NotificationSettings>,
    notificationSettings: NotificationSettings
) {
    state.value = notificationSettings
}

private fun readBoolean130(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean131(state: MutableState<Boolean>, boolean: Boolean) {
    state.value = boolean
}

private fun readBoolean133(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean134(state: MutableState<Boolean>, boolean: Boolean) {
    state.value = boolean
}

/**
 * MutableIntState is accessed through intValue rather than value, which keeps the int unboxed.
 */
private fun readIntState138(state: MutableIntState): Int = state.intValue

private fun writeIntState139(state: MutableIntState, int: Int) {
    state.intValue = int
}

/**
 * A read-only State has no matching writer, so this value can only be read here.
 */
private fun readStartupState14(state: State<AppStartupState>): AppStartupState {
    return state.value
}

private fun readBoolean141(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean142(state: MutableState<Boolean>, boolean: Boolean) {
    state.value = boolean
}

private fun readBoolean144(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean145(state: MutableState<Boolean>, boolean: Boolean) {
    state.value = boolean
}

private fun readBootstrapPhase147(state: MutableState<MarketHubBootstrapPhase>): MarketHubBootstrapPhase {
    return state.value
}

private fun writeBootstrapPhase148(
    state: MutableState<MarketHubBootstrapPhase>,
    marketHubBootstrapPhase: MarketHubBootstrapPhase
) {
    state.value = marketHubBootstrapPhase
}

private fun readString150(state: MutableState<String>): String = state.value

private fun writeString151(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readBoolean153(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean154(state: MutableState<Boolean>, boolean: Boolean) {
    state.value = boolean
}

/**
 * As with the int holders, longValue keeps the long unboxed.
 */
private fun readLongState156(state: MutableLongState): Long = state.longValue

private fun writeLongState157(state: MutableLongState, long: Long) {
    state.longValue = long
}

private fun readBoolean159(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean160(state: MutableState<Boolean>, boolean: Boolean) {
    state.value = boolean
}

private fun readLongState162(state: MutableLongState): Long = state.longValue

private fun writeLongState163(state: MutableLongState, long: Long) {
    state.longValue = long
}

private fun readIntState165(state: MutableIntState): Int = state.intValue

private fun writeIntState166(state: MutableIntState, int: Int) {
    state.intValue = int
}

private fun readAppUpdateInfo24(state: MutableState<AppUpdateInfo>): AppUpdateInfo = state.value

private fun writeAppUpdateInfo25(state: MutableState<AppUpdateInfo>, appUpdateInfo: AppUpdateInfo) {
    state.value = appUpdateInfo
}

/**
 * The holder may contain null, and the read returns it unchanged to the caller.
 */
private fun readNavController30(state: State<NavBackStackEntry?>): NavBackStackEntry? {
    return state.value
}

private fun readScreen31(state: State<Screen>): Screen {
    return state.value
}

private fun readString33(state: MutableState<String>): String = state.value

private fun writeString34(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readString36(state: MutableState<String>): String = state.value

private fun writeString37(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readString39(state: MutableState<String>): String = state.value

/**
 * Takes no input, does nothing and returns Unit.
 */
private fun emptyUnitLambda3(): Unit = Unit

private fun writeString40(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readString42(state: MutableState<String>): String = state.value

private fun writeString43(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readWatchStock45(state: MutableState<WatchStock>): WatchStock = state.value

private fun writeWatchStock46(state: MutableState<WatchStock>, watchStock: WatchStock) {
    state.value = watchStock
}

private fun readStockChart48(state: MutableState<StockChart>): StockChart = state.value

private fun writeStockChart49(state: MutableState<StockChart>, stockChart: StockChart) {
    state.value = stockChart
}

private fun readOrderBook51(state: MutableState<OrderBook>): OrderBook = state.value

private fun writeOrderBook52(state: MutableState<OrderBook>, orderBook: OrderBook) {
    state.value = orderBook
}

private fun readLongState54(state: MutableLongState): Long = state.longValue

private fun writeLongState55(state: MutableLongState, long: Long) {
    state.longValue = long
}

/**
 * The List type is read-only, so a change means passing a new list to the writer instead of
 * editing the old one.
 */
private fun readStringList57(state: MutableState<List<String>>): List<String> = state.value

private fun writeStringList58(state: MutableState<List<String>>, stringList: List<String>) {
    state.value = stringList
}

/**
 * The Boolean argument is ignored and Unit is returned.
 */
private fun emptyUnitLambda5(value: Boolean): Unit = Unit

private fun readInstrumentList60(state: MutableState<List<MarketInstrument>>): List<MarketInstrument> {
    return state.value
}

private fun writeInstrumentList61(state: MutableState<List<MarketInstrument>>, instrumentList: List<MarketInstrument>) {
    state.value = instrumentList
}

private fun readBoolean63(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean64(state: MutableState<Boolean>, boolean: Boolean) {
    state.value = boolean
}

private fun readStringSet66(state: MutableState<Set<String>>): Set<String> = state.value

private fun writeStringSet67(state: MutableState<Set<String>>, stringSet: Set<String>) {
    state.value = stringSet
}

private fun readCubeList69(state: MutableState<List<CubeSummary>>): List<CubeSummary> = state.value

private fun writeCubeList70(state: MutableState<List<CubeSummary>>, cubeSummaryList: List<CubeSummary>) {
    state.value = cubeSummaryList
}

private fun readWatchStockList72(state: MutableState<List<WatchStock>>): List<WatchStock> {
    return state.value
}

private fun writeWatchStockList73(state: MutableState<List<WatchStock>>, watchStockList: List<WatchStock>) {
    state.value = watchStockList
}

private fun readTagList75(state: MutableState<List<WatchlistTag>>): List<WatchlistTag> {
    return state.value
}

private fun writeTagList76(state: MutableState<List<WatchlistTag>>, watchlistTagList: List<WatchlistTag>) {
    state.value = watchlistTagList
}

/**
 * Suggestions are grouped under String keys, with one list for each key.
 */
private fun readSuggestionMap78(
    state: MutableState<Map<String, List<WatchlistTagSuggestion>>>
): Map<String, List<WatchlistTagSuggestion>> {
    return state.value
}

private fun writeSuggestionMap79(
    state: MutableState<Map<String, List<WatchlistTagSuggestion>>>,
    watchlistTagSuggestionMap: Map<String, List<WatchlistTagSuggestion>>
) {
    state.value = watchlistTagSuggestionMap
}

/**
 * The AppFontSize argument is ignored and Unit is returned.
 */
private fun fontSizeLambda7(string: AppFontSize): Unit = Unit

private fun readString81(state: MutableState<String>): String = state.value

private fun writeString82(state: MutableState<String>, string: String) {
    state.value = string
}

/**
 * Sort preferences are held per String key, and the writer replaces the whole map.
 */
private fun readSortMap84(
    state: MutableState<Map<String, WatchlistSortPreference>>
): Map<String, WatchlistSortPreference> {
    return state.value
}

private fun writeSortMap85(
    state: MutableState<Map<String, WatchlistSortPreference>>,
    watchlistSortPreferenceMap: Map<String, WatchlistSortPreference>
) {
    state.value = watchlistSortPreferenceMap
}

private fun readFilterPreference87(state: MutableState<WatchlistFilterPreference>): WatchlistFilterPreference {
    return state.value
}

private fun writeFilterPreference88(
    state: MutableState<WatchlistFilterPreference>,
    watchlistFilterPreference: WatchlistFilterPreference
) {
    state.value = watchlistFilterPreference
}

private fun readString91(state: MutableState<String>): String = state.value

private fun writeString92(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readString94(state: MutableState<String>): String = state.value

private fun writeString95(state: MutableState<String>, string: String) {
    state.value = string
}

private fun readString97(state: MutableState<String>): String = state.value

private fun writeString98(state: MutableState<String>, string: String) {
    state.value = string
}

/**
 * scope receives the view and action receives the time; the caller reads both back as a pair.
 */
internal fun markWatchlistRenderPending(
    scope: AtomicReference<String>,
    action: AtomicLong,
    key: State<Screen>,
    view: String,
    timeNanos: Long = System.nanoTime()
) {
    // Nothing is recorded unless the screen state currently reads Watchlist; for example, a call
    // made while another screen is shown leaves both atomics unchanged.
    if (readScreen31(key) != Screen.Watchlist) return
    // The two set calls are separate atomic writes, not one, so a concurrent reader can briefly
    // see the new view together with the previous timestamp.
    scope.set(view)
    // The default comes from System.nanoTime, which is only meaningful when compared with other
    // nanoTime readings, not as wall-clock time.
    action.set(timeNanos)
}

internal fun navigateFromParent(
    navController: NavHostController,
    current: Screen,
    parent: Screen,
    screen: Screen
) {
    // Replaces the current screen with its parent, then opens the target on top of it.
    navController.navigate(appScreenRoute(parent)) {
        // Popping current inclusively puts the parent where current was; for example, a stack
        // [Watchlist, A] with parent P and target T becomes [Watchlist, P, T], so back from T
        // lands on P.
        popUpTo(appScreenRoute(current)) { inclusive = true }
        launchSingleTop = true
    }
    // If the target equals the parent, launchSingleTop keeps a single copy on top instead of
    // stacking it twice.
    navController.navigate(appScreenRoute(screen)) {
        launchSingleTop = true
    }
}

fun navigateTo(
    navController: NavHostController,
    
    current: Screen,
    screen: Screen
) {
    // Navigating to the screen already shown does nothing, and the back stack stays unchanged.
    if (screen == current) return
    // launchSingleTop also covers the case where the top entry already matches the target even
    // though current differed.
    navController.navigate(appScreenRoute(screen)) {
        launchSingleTop = true
    }
}

/**
 * Returns at once after launching on scope, and every state update happens later inside the
 * coroutine; on failure the previous results list is left in place.
 */
fun refreshCubes(
    scope: CoroutineScope,
    results: MutableState<List<CubeSummary>>,
    client: ApiClient,
    errorMessage: MutableState<String?>,
    mutableStateMap: MutableMap<String, Long>,
    selectedKey: MutableState<String>,
    lastRefresh: MutableLongState,
    selectedCube: MutableState<CubeSummary?>,
    forceLoad: Boolean = false,
    preserveFailure: Boolean = false
) {
    scope.launch {
        // runCatching also catches CancellationException, which is why onFailure has to check for
        // it explicitly.
        val result = runCatching { client.loadCubes() }
        result.onSuccess { loadedCubes ->
            results.value = loadedCubes
            // One timestamp is taken for the whole batch, so new symbols and lastRefresh share the
            // same millisecond value.
            val cubeRefresh = System.currentTimeMillis()
            for (cube in loadedCubes) {
                // putIfAbsent keeps an existing time for known symbols; for example, {A:100} after
                // loading A and B at 200 becomes {A:100, B:200}, and symbols missing from the new
                // load stay in the map.
                mutableStateMap.putIfAbsent(cube.symbol, cubeRefresh)
            }
            // lastRefresh is written only after every loaded symbol has an entry in the map.
            lastRefresh.longValue = cubeRefresh
            // A successful load clears any earlier error, even one kept by preserveFailure.
            errorMessage.value = null
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            if (!preserveFailure) {
                // With preserveFailure the previous message is kept. A throwable with no message
                // is shown by its class name instead.
                errorMessage.value = throwable.message ?: throwable.toString()
            }
        }
    }
}
