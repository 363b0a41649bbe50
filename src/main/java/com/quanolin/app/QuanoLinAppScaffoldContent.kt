/*
 * Builds the navigation graph that fills the scaffold and maps each route to a screen and its
 * callbacks. An instance holds the root's state holders, stores and scope, plus plain values such
 * as the current screen, dark mode and font size; the root builds it anew on each recomposition
 * and calls invoke with the scaffold padding. invoke declares one parameterised route, turns each
 * entry's argument into a Screen and passes it to ScreenContent, which reads the states it shows.
 * Its callbacks write the shared states directly or launch work on the root scope; the private
 * helpers hold steps several callbacks share.
 */
package com.quanolin.app

import android.content.Context
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

// Scaffold content: a full-size box hosting the app's navigation graph.
internal class QuanoLinAppScaffoldContent(
    private val navController: NavHostController,
    private val startScreen: Screen,
    private val cubes: MutableState<List<CubeSummary>>,
    private val screen: Screen,
    private val context: Context,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val clientLogTimes: MutableMap<String, Long>,
    private val userPreferenceStore: UserPreferenceStore,
    private val watchlistCustomOrder: MutableList<String>,
    private val watchlistOrderSaver: WatchlistOrderSaveCoordinator,
    private val currentScreen: State<Screen>,
    private val pendingWatchlistRenderReason: AtomicReference<String>,
    private val pendingWatchlistRenderAtNanos: AtomicLong,
    private val lastWatchlistRenderReportAtMs: AtomicLong,
    private val darkMode: Boolean,
    private val fontSize: AppFontSize,
    private val accountAvatarId: MutableState<String>,
    private val accountAvatarStore: AccountAvatarStore,
    private val accountNetworkReady: MutableState<Boolean>,
    private val marketHubBootstrapPhase: MutableState<MarketHubBootstrapPhase>,
    private val synchronizedMarketHubSignature: MutableState<String>,
    private val onDarkModeChanged: (Boolean) -> Unit,
    private val onFontSizeChanged: (AppFontSize) -> Unit,
    private val notificationStore: NotificationSettingsStore,
    private val cubeRepository: ApiCubeRepository,
    private val marketRepository: ApiMarketRepository,
    private val tagOrderSaver: TagOrderSaveCoordinator,
    private val status: MutableState<String>,
    private val xueqiuVerificationRequest: MutableIntState,
    private val selectedSymbol: MutableState<String>,
    private val selectedCubeName: MutableState<String?>,
    private val clientCubeSyncInFlight: MutableState<Boolean>,
    private val lastClientCubeSyncAt: MutableLongState,
    private val profile: MutableState<XueqiuProfile?>,
    private val watchlist: MutableState<List<WatchStock>>,
    private val watchStatus: MutableState<String>,
    private val watchEmptyTitle: MutableState<String>,
    private val watchEmptyMessage: MutableState<String>,
    private val watchSyncStatus: MutableState<String>,
    private val watchlistTags: MutableState<List<WatchlistTag>>,
    private val watchlistTagSuggestions: MutableState<Map<String, List<WatchlistTagSuggestion>>>,
    private val watchlistSelectedMarket: MutableState<String>,
    private val watchlistSortPreferences: MutableState<Map<String, WatchlistSortPreference>>,
    private val watchlistFilterPreference: MutableState<WatchlistFilterPreference>,
    private val watchTagMessage: MutableState<String>,
    private val watchlistSearchCompareMode: MutableState<Boolean>,
    private val watchlistSearchCompareSymbols: MutableState<List<String>>,
    private val marketSearchResults: MutableState<List<MarketInstrument>>,
    private val selectedCompareSymbols: MutableState<List<String>>,
    private val watchQuoteRefreshInFlight: MutableState<Boolean>,
    private val watchDiagnostics: MutableState<String>,
    private val selectedStockSnapshot: MutableState<WatchStock?>,
    private val selectedStockSymbol: MutableState<String?>,
    private val selectedStockName: MutableState<String?>,
    private val availableUpdateInfo: MutableState<AppUpdateInfo?>,
    private val loginMessage: MutableState<String>,
    private val marketHubEnabled: MutableState<Boolean>,
    private val clientWatchlistSyncInFlight: MutableState<Boolean>,
    private val lastClientWatchlistSyncAt: MutableLongState,
    private val notificationPermissionGranted: MutableState<Boolean>,
    private val notificationSettings: MutableState<NotificationSettings>,
    private val streamedDetailChart: MutableState<StockChart?>,
    private val streamedDetailOrderBook: MutableState<OrderBook?>,
    private val watchQuoteStreamConnected: MutableState<Boolean>,
    private val marketDataRules: MutableState<MarketDataRules>,
    private val tagOrderGeneration: MutableIntState,
    private val bindingAccount: MutableState<Boolean>,
    private val watchRefreshing: MutableState<Boolean>,
) {
    // The padding is not applied to the box or the host but to each screen's modifier in the route
    // body.
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Both the box and the host fill the whole content area handed over by the scaffold.
        Box(modifier = Modifier.fillMaxSize()) {
            // The start route comes from appScreenRoute(startScreen), and Navigation only accepts
            // it if it matches a route declared in this graph. Otherwise the host fails when the
            // graph is built, so a change to that route format must stay in step with the pattern
            // below.
            NavHost(
                navController = navController,
                startDestination = appScreenRoute(startScreen),
                modifier = Modifier.fillMaxSize(),
                enterTransition = { fadeIn(animationSpec = tween(durationMillis = 260)) },
                exitTransition = { fadeOut(animationSpec = tween(durationMillis = 180)) },
                popEnterTransition = { fadeIn(animationSpec = tween(durationMillis = 260)) },
                popExitTransition = { fadeOut(animationSpec = tween(durationMillis = 180)) },
            ) {
                // A single parameterised route stands for every screen, and the screen is chosen
                // by the path segment after "screen/". Registering another route with the same
                // prefix would compete with this pattern when matching.
                composable(
                    route = "screen/{screenName}",
                    arguments = listOf(
                        navArgument("screenName") {
                            // The argument arrives as a plain string taken from the route path. It
                            // is not checked against the known screens when it is parsed.
                            type = NavType.StringType
                        },
                    ),
                ) { entry ->
                    val route = appScreenFromRoute(entry.arguments?.getString(APP_SCREEN_ARGUMENT))
                    // Every screen gets the same modifier, inset by the scaffold padding so it
                    // stays clear of the bars. route is the entry's own screen, so the callbacks
                    // built below pass that screen, not the root's current one, as the screen
                    // being left.
                    ScreenContent(route, Modifier.fillMaxSize().padding(padding))
                }
            }
        }
    }

    /** The screen of one back stack entry. */
    @Composable
    private fun ScreenContent(route: Screen, modifier: Modifier) {
        when (route) {
            // The selected market and filter preference go in as state holders and the custom
            // order as the root's plain list, so the screen reads their latest values itself; the
            // other inputs are read here, which makes this entry recompose when they change.
            Screen.Watchlist -> WatchlistScreen(
                modifier = modifier,
                stocks = watchlist.value,
                status = watchStatus.value,
                syncStatus = watchSyncStatus.value,
                emptyTitle = watchEmptyTitle.value,
                emptyMessage = watchEmptyMessage.value,
                diagnostics = watchDiagnostics.value,
                tagMessage = watchTagMessage.value,
                refreshing = watchRefreshing.value,
                canUseWatchlist = isValidBoundProfile(profile.value),
                tags = watchlistTags.value,
                tagSuggestions = watchlistTagSuggestions.value,
                selectedMarket = watchlistSelectedMarket,
                sortPreferences = watchlistSortPreferences.value,
                filterPreference = watchlistFilterPreference,
                customOrder = watchlistCustomOrder,
                onRefresh = {
                    watchRefreshing.value = true
                    refreshWatchlist(
                        scope, watchStatus, api, watchlist, pendingWatchlistRenderReason, pendingWatchlistRenderAtNanos,
                        currentScreen, watchSyncStatus, watchEmptyTitle, watchEmptyMessage, watchDiagnostics,
                        clientLogTimes, marketHubBootstrapPhase, watchQuoteRefreshInFlight, watchlistSelectedMarket,
                        watchTagMessage, clientWatchlistSyncInFlight, lastClientWatchlistSyncAt, profile, force = true,
                    ) { watchRefreshing.value = false }
                },
                onSelectMarket = { group ->
                    watchlistSelectedMarket.value = group
                    scope.launch { saveSelectedMarketAction(userPreferenceStore, group) }
                },
                onSortPreferenceChanged = { group, preference ->
                    // Shown and kept locally at once; the server's copy replaces it when saved.
                    watchlistSortPreferences.value = watchlistSortPreferences.value + (group to preference)
                    api.saveWatchlistSortPreference(group, preference)
                    scope.launch {
                        // Runs after the local map update and the client-side save above, so
                        // whatever this action writes into watchlistSortPreferences lands on top
                        // of the optimistic value.
                        saveWatchlistSortPreferenceAction(api, group, preference, watchlistSortPreferences, clientLogTimes)
                    }
                },
                onCustomOrderChanged = { symbols -> submitWatchlistOrder(symbols) },
                onOpenStock = { stock ->
                    openWatchStockDetail(
                        api, selectedStockSymbol, selectedStockName, selectedStockSnapshot, route, navController, stock,
                    )
                },
                onEditTag = { stock ->
                    scope.launch {
                        // Suggestions are cached per symbol: a success adds or replaces that
                        // symbol's list, and a failure leaves the map as it was.
                        runCatching { api.loadWatchlistTagSuggestions(stock.symbol) }.onSuccess { suggestions ->
                            watchlistTagSuggestions.value = watchlistTagSuggestions.value + (stock.symbol to suggestions)
                        }
                    }
                },
                onAssignTag = { stock, tag -> saveTags(listOf(stock.symbol), tag) },
                onAssignSuggestedTag = { stock, suggestion ->
                    scope.launch {
                        // The root scope is passed in as well as used to launch, so the helper has
                        // a scope for work of its own.
                        saveSuggestedWatchlistTag(
                            scope, api, suggestion, stock, watchlist, watchlistTags, watchTagMessage, watchSyncStatus,
                            watchStatus, watchQuoteRefreshInFlight, watchlistSelectedMarket, pendingWatchlistRenderReason,
                            pendingWatchlistRenderAtNanos, currentScreen, watchDiagnostics, clientLogTimes,
                        )
                    }
                },
                onAssignCustomTag = { stock, name ->
                    scope.launch {
                        // Like the suggested tag above, this runs on the root scope; the screen
                        // learns of the result only through the shared states it reads.
                        saveWatchlistCustomTag(
                            name, watchlist, watchTagMessage, watchlistTags, api, stock, scope, watchQuoteRefreshInFlight,
                            watchlistSelectedMarket, pendingWatchlistRenderReason, pendingWatchlistRenderAtNanos,
                            currentScreen, watchSyncStatus, watchStatus, watchDiagnostics, clientLogTimes,
                        )
                    }
                },
                onBatchTag = { symbols, tag -> saveTags(symbols, tag) },
                onBatchAlert = { symbols, alertType, threshold, cooldownMinutes ->
                    scope.launch {
                        saveWatchlistAlerts(api, symbols, alertType, threshold, cooldownMinutes, watchTagMessage, clientLogTimes)
                    }
                },
                onOpenSearch = { compareMode, symbols ->
                    watchlistSearchCompareMode.value = compareMode
                    watchlistSearchCompareSymbols.value = symbols.toList()
                    navigateTo(navController, route, Screen.WatchlistSearch)
                },
                onOpenFilter = { navigateTo(navController, route, Screen.WatchlistFilter) },
                onOpenTags = {
                    watchTagMessage.value = ""
                    navigateTo(navController, route, Screen.TagSettings)
                },
                onOpenCompare = { symbols -> openCompareWithSymbols(selectedCompareSymbols, route, navController, symbols) },
                onLogin = { switchTab(navController, route, Screen.Login) },
                onDismissTagMessage = { watchTagMessage.value = "" },
                onScrollStateChanged = { api.setWatchlistScrolling(it) },
                onPreloadVisibleStocks = { stocks -> scope.launch { api.preloadVisibleStockCharts(stocks) } },
                onVisibleDataRendered = ReportWatchlistRenderCompletedAction(
                    pendingWatchlistRenderAtNanos, lastWatchlistRenderReportAtMs, api, pendingWatchlistRenderReason,
                    watchlist,
                ),
            )
            // Rendered only when a stock has been selected; with a null symbol this entry shows
            // nothing. The streamed quote is the watchlist row of the same stock, so a stock
            // outside the watchlist gets null.
            Screen.StockDetail -> selectedStockSymbol.value?.let { symbol ->
                StockDetailScreen(
                    modifier = modifier,
                    symbol = symbol,
                    initialName = selectedStockName.value.orEmpty(),
                    initialStock = selectedStockSnapshot.value,
                    repository = marketRepository,
                    marketDataRules = marketDataRules.value,
                    streamConnected = watchQuoteStreamConnected.value,
                    streamedChart = streamedDetailChart,
                    streamedOrderBook = streamedDetailOrderBook,
                    onBack = { goBack(navController, route, profile, route) },
                    streamedQuote = watchlist.value.firstOrNull {
                        // Both sides are normalized, so a row matches whenever
                        // normalizeStockSymbol maps the two spellings to the same value.
                        normalizeStockSymbol(it.symbol) == normalizeStockSymbol(symbol)
                    },
                )
            }
            // The compare screen passes no name, so openStockSymbol falls back to the symbol
            // unless a watchlist row supplies one.
            Screen.StockCompare -> StockCompareScreen(
                modifier = modifier,
                symbols = selectedCompareSymbols.value,
                repository = marketRepository,
                onOpenStock = { symbol -> openStockSymbol(route, symbol, "") },
            )
            // The cube detail hands over name first and symbol second; they are swapped into
            // openStockSymbol's order.
            Screen.Detail -> CubeDetailScreen(
                modifier = modifier,
                cubeId = selectedSymbol.value,
                cubeName = selectedCubeName.value,
                repository = cubeRepository,
                onOpenStock = { name, symbol -> openStockSymbol(route, symbol, name) },
            )
            // A monitoring fix forces a visible server sync, unlike the quiet reload after a
            // monitor revision.
            Screen.Home -> MonitorScreen(
                modifier = modifier,
                cubes = cubes.value,
                status = status.value,
                onVerify = { openXueqiuVerification(xueqiuVerificationRequest, route, navController) },
                onOpen = { cube -> openCubeDetail(selectedSymbol, selectedCubeName, route, navController, cube) },
                onFixMonitoring = { scope.launch { refreshCubesNow(quiet = false, forceSync = true) } },
            )
            Screen.Login -> {
                // Read once, so the null check and the smart cast below apply to one value.
                val bound = profile.value
                // A bound account shows its home unless a Xueqiu verification was asked for, which
                // the bound login page opens.
                if (bound != null && isValidBoundProfile(bound) && xueqiuVerificationRequest.intValue == 0) {
                    AccountHomeScreen(
                        modifier = modifier,
                        profile = bound,
                        darkMode = darkMode,
                        fontSize = fontSize,
                        onAccount = { navigateTo(navController, route, Screen.AccountConnection) },
                        onSettings = { navigateTo(navController, route, Screen.Settings) },
                        onAbout = { navigateTo(navController, route, Screen.About) },
                        availableUpdate = availableUpdateInfo.value,
                        selectedAvatarId = accountAvatarId.value,
                        onAvatarSelected = { saveAccountAvatar(accountAvatarStore, profile, accountAvatarId, it) },
                    )
                } else {
                    // Shown when signed out, when the stored profile is not a valid binding, and
                    // whenever a verification request is pending, even for a bound account.
                    LoginScreen(
                        modifier = modifier,
                        profile = bound,
                        message = loginMessage.value,
                        bindingAccount = bindingAccount.value,
                        verificationRequest = xueqiuVerificationRequest.intValue,
                        onSaveCookie = { cookie, sourceUrl, profileHint ->
                            scope.launch {
                                // Set before the save and cleared after it on this coroutine, so
                                // the page can show that binding is in progress for the whole
                                // save.
                                bindingAccount.value = true
                                val saved = saveCookieAndSyncProfile(
                                    cookie, profile, loginMessage, api, sourceUrl, profileHint, accountNetworkReady,
                                    marketHubEnabled, marketHubBootstrapPhase, synchronizedMarketHubSignature, status,
                                    watchStatus, navController, route, scope, watchlist, pendingWatchlistRenderReason,
                                    pendingWatchlistRenderAtNanos, currentScreen, watchSyncStatus, watchEmptyTitle,
                                    watchEmptyMessage, watchDiagnostics, clientLogTimes, watchQuoteRefreshInFlight,
                                    watchlistSelectedMarket, watchTagMessage, clientWatchlistSyncInFlight,
                                    lastClientWatchlistSyncAt,
                                )
                                // A credential accepted again (检查) ends the verification too.
                                if (saved && xueqiuVerificationRequest.intValue > 0) {
                                    // Resetting the counter to zero makes this branch choose the
                                    // account home again on the next recomposition.
                                    xueqiuVerificationRequest.intValue = 0
                                    switchTab(navController, Screen.Watchlist, Screen.Login)
                                }
                                bindingAccount.value = false
                            }
                        },
                        onFollowedCubesCaptured = { payload ->
                            syncCubesFromWebPayload(
                                scope, clientCubeSyncInFlight, lastClientCubeSyncAt, status, api, cubes, clientLogTimes,
                                reason = "login_web", rawPayload = payload, quiet = false,
                            ) {
                                // A verified cube page ends the verification and returns to the monitor.
                                if (xueqiuVerificationRequest.intValue > 0) {
                                    // Only a pending verification is ended here; a capture without
                                    // one leaves the navigation as it is.
                                    xueqiuVerificationRequest.intValue = 0
                                    switchTab(navController, route, Screen.Home)
                                }
                            }
                        },
                    )
                }
            }
            // With a null profile this entry shows nothing.
            Screen.AccountConnection -> profile.value?.let { bound ->
                AccountConnectionScreen(
                    modifier = modifier,
                    profile = bound,
                    message = loginMessage.value,
                    // A sync that needs the user (login, verification) or failed shows with 重试.
                    errorMessage = if (watchSyncStatus.value in ACCOUNT_ERROR_SYNC_STATUSES) watchStatus.value else "",
                    onRefresh = { refreshAccountData() },
                    onRelogin = { openXueqiuVerification(xueqiuVerificationRequest, route, navController) },
                    onRetry = { refreshAccountData() },
                    onUnbind = {
                        clearXueqiuWebState(null)
                        scope.launch {
                            // The web state is cleared at once, before the launched account
                            // deletion runs.
                            deleteAccountAndReset(
                                api, profile, accountNetworkReady, marketHubEnabled, marketHubBootstrapPhase,
                                synchronizedMarketHubSignature, navController, route, loginMessage, cubes, watchlist,
                                watchSyncStatus, watchStatus, watchEmptyTitle, watchEmptyMessage, watchDiagnostics,
                            )
                        }
                    },
                )
            }
            // compact is true whenever a valid bound profile exists.
            Screen.Settings -> AppSettingsScreen(
                modifier = modifier,
                darkMode = darkMode,
                fontSize = fontSize,
                compact = isValidBoundProfile(profile.value),
                onDarkModeChanged = onDarkModeChanged,
                onFontSizeChanged = onFontSizeChanged,
                // The server's message, or the error's, goes back to the settings card.
                onApproveOpsLogin = { code, onResult ->
                    scope.launch { submitWebLoginCodeTask(scope, api, code) { onResult(it.getOrElse { error -> error.message.orEmpty() }) } }
                },
            )
            // onCheckUpdate has no catch: a failed load throws to the caller and leaves
            // availableUpdateInfo unchanged, while a success stores the offered update and returns
            // the loaded info.
            Screen.About -> AboutScreen(
                modifier = modifier,
                onCheckUpdate = { api.loadAppUpdate().also { info -> availableUpdateInfo.value = offeredAppUpdate(context, info) } },
                resolveDownloadUrl = { api.absoluteBackendUrl(it) },
            )
            // The permission is read again from the system on each change report rather than taken
            // from the screen.
            Screen.Notifications -> NotificationSettingsScreen(
                modifier = modifier,
                permissionGranted = notificationPermissionGranted.value,
                settings = notificationSettings.value,
                onPermissionChanged = { notificationPermissionGranted.value = context.isNotificationPermissionGranted() },
                onSettingsChanged = { saveNotificationSettings(notificationStore, notificationSettings, it) },
                onOpenSystemSettings = { openNotificationSettings(context) },
                onOpenNotificationType = { routeNotificationType(navController, route, it) },
            )
            Screen.WatchlistFilter -> WatchlistFilterScreen(
                modifier = modifier,
                preference = watchlistFilterPreference.value,
                stocks = watchlist.value,
                onSave = { preference, onResult ->
                    scope.launch {
                        // The result reaches the screen as null on success, or as the error's
                        // message, empty when the error has none.
                        saveWatchlistFilterPreferenceAction(
                            api, preference, { result -> onResult(result.exceptionOrNull()?.let { it.message.orEmpty() }) },
                            watchlistFilterPreference, navController, route, profile, route, clientLogTimes,
                        )
                    }
                },
            )
            Screen.TagSettings -> TagSettingsScreen(
                modifier = modifier,
                tags = watchlistTags.value,
                stocks = watchlist.value,
                onAdd = { name, onAdded ->
                    scope.launch {
                        // The colour is picked from the tags as they are when the add starts.
                        addWatchlistTagTask(
                            name, watchlist, watchTagMessage, api, nextWatchlistTagColor(watchlistTags.value), scope,
                            watchlistTags, clientLogTimes,
                        )
                        // A refused or failed name leaves its message and stays in the field.
                        if (watchTagMessage.value.isBlank()) onAdded()
                    }
                },
                onReorder = { ids -> reorderTags(ids) },
                onDelete = { id ->
                    val tag = watchlistTags.value.firstOrNull { it.id == id }
                    if (tag != null) {
                        // An id that no longer matches a tag does nothing.
                        scope.launch {
                            deleteWatchlistTagTask(
                                api, tag, watchTagMessage, scope, watchlist, watchlistTags, watchStatus,
                                pendingWatchlistRenderReason, pendingWatchlistRenderAtNanos, currentScreen,
                                watchSyncStatus, watchEmptyTitle, watchEmptyMessage, watchDiagnostics, clientLogTimes,
                                marketHubBootstrapPhase, watchQuoteRefreshInFlight, watchlistSelectedMarket,
                                clientWatchlistSyncInFlight, lastClientWatchlistSyncAt, profile,
                            )
                        }
                    }
                },
                errorMessage = watchTagMessage.value,
                onDismissError = { watchTagMessage.value = "" },
            )
            // A missing region or asset type is passed as an empty string; results land in
            // marketSearchResults, which this entry reads.
            Screen.WatchlistSearch -> WatchlistSearchScreen(
                modifier = modifier,
                searchResults = marketSearchResults.value,
                initialCompareMode = watchlistSearchCompareMode.value,
                initialCompareSymbols = watchlistSearchCompareSymbols.value.toSet(),
                onSearch = { query, region, assetType ->
                    scope.launch { searchMarketResults(api, query, region.orEmpty(), assetType.orEmpty(), marketSearchResults) }
                },
                onOpenResult = { instrument ->
                    openMarketInstrument(
                        api, selectedStockSymbol, selectedStockName, selectedStockSnapshot, route, navController,
                        instrument,
                    )
                },
                onStartCompare = { symbols ->
                    watchlistSearchCompareMode.value = false
                    watchlistSearchCompareSymbols.value = emptyList()
                    openCompareWithSymbols(selectedCompareSymbols, route, navController, symbols)
                },
            )
        }
    }

    /**
     * Opens a stock known only by symbol: its watchlist row when it has one, otherwise the detail
     * loads it from the symbol and name.
     */
    private fun openStockSymbol(current: Screen, symbol: String, name: String) {
        // Example: a symbol from the compare screen with an empty name and no matching row opens
        // the detail with the symbol as its name and no snapshot, so the screen loads everything
        // from the symbol.
        val row = watchlist.value.firstOrNull { normalizeStockSymbol(it.symbol) == normalizeStockSymbol(symbol) }
        if (row != null) {
            openWatchStockDetail(api, selectedStockSymbol, selectedStockName, selectedStockSnapshot, current, navController, row)
            return
        }
        api.prioritizeStockDetailLoading()
        selectedStockSymbol.value = symbol
        selectedStockName.value = name.ifBlank { symbol }
        // Cleared so the detail does not start from the previously opened stock's row.
        selectedStockSnapshot.value = null
        navigateTo(navController, current, Screen.StockDetail)
    }

    // Shared by single and batch tagging; each call runs on its own coroutine of the root scope.
    private fun saveTags(symbols: List<String>, tag: WatchlistTag?) {
        scope.launch {
            saveWatchlistTags(
                api, symbols, tag, scope, watchlist, watchTagMessage, watchQuoteRefreshInFlight, watchlistSelectedMarket,
                pendingWatchlistRenderReason, pendingWatchlistRenderAtNanos, currentScreen, watchSyncStatus, watchStatus,
                watchDiagnostics, clientLogTimes,
            )
        }
    }

    /**
     * A dragged order is kept locally at once and sent through the debounced coordinator, which
     * saves only the last order of a burst; the server's rows replace the list when it is saved.
     */
    private fun submitWatchlistOrder(symbols: List<String>) {
        // Edited in place because the Watchlist screen holds this same instance; clearing first
        // drops symbols that are absent from the new order.
        watchlistCustomOrder.clear()
        watchlistCustomOrder.addAll(symbols)
        // Also handed to the client at once, before the debounced server save.
        api.saveWatchlistCustomOrder(symbols)
        // The saved result arrives untyped; as? checks only that it is a List, and an empty or
        // non-list result leaves the rows as they are. A failure is reported with the number of
        // symbols sent.
        watchlistOrderSaver.submit(
            symbols = symbols,
            save = { api.reorderWatchlistStocks(it) },
            onSuccess = { saved ->
                @Suppress("UNCHECKED_CAST")
                (saved as? List<WatchStock>)?.takeIf { it.isNotEmpty() }?.let { rows ->
                    watchlist.value = mergeWatchlistQuoteRows(watchlist.value, rows)
                }
            },
            onFailure = { error ->
                reportClientIssue(
                    clientLogTimes, api, "watchlist_order_save_failed", "watchlist", "自选排序保存失败",
                    "count=${symbols.size} message=${error.message.orEmpty()}", "warn",
                )
            },
        )
    }

    // Binds refreshCubes to this instance's states, so callbacks need to pass only the two flags.
    private suspend fun refreshCubesNow(quiet: Boolean, forceSync: Boolean) = refreshCubes(
        quiet, forceSync, status, api, cubes, clientLogTimes, scope, clientCubeSyncInFlight, lastClientCubeSyncAt,
        profile,
    )

    /**
     * 刷新雪球 and 重试 of the account page: a forced watchlist sync and a forced cube sync.
     */
    private fun refreshAccountData() {
        // The completion callback marks the account network as ready, which starts the root's
        // account and market hub effects if it was false.
        refreshWatchlist(
            scope, watchStatus, api, watchlist, pendingWatchlistRenderReason, pendingWatchlistRenderAtNanos,
            currentScreen, watchSyncStatus, watchEmptyTitle, watchEmptyMessage, watchDiagnostics, clientLogTimes,
            marketHubBootstrapPhase, watchQuoteRefreshInFlight, watchlistSelectedMarket, watchTagMessage,
            clientWatchlistSyncInFlight, lastClientWatchlistSyncAt, profile, force = true,
        ) { accountNetworkReady.value = true }
        // The cube sync is launched on its own coroutine, so it does not wait for the watchlist
        // sync.
        scope.launch { refreshCubesNow(quiet = false, forceSync = true) }
    }

    /**
     * Shows the new tag order at once and saves it through the debounced coordinator; a save that
     * fails reloads the tags. The generation lets a late reload skip an order changed since.
     */
    private fun reorderTags(ids: List<String>) {
        // Example: tags A, B, C and ids C, X, A give C, A, B: the unknown X is dropped and B,
        // missing from ids, follows the listed ones in its old order.
        val byId = watchlistTags.value.associateBy { it.id }
        watchlistTags.value = ids.mapNotNull { byId[it] } + watchlistTags.value.filter { it.id !in ids }
        // Incremented before submitting; the failure callback compares against the value captured
        // here.
        val generation = ++tagOrderGeneration.intValue
        // A success changes nothing, since the new order is already shown. A failure reloads the
        // tags only when no later reorder has been made.
        tagOrderSaver.submit(
            ids = ids,
            save = { api.reorderWatchlistTags(it) },
            onSuccess = {},
            onFailure = {
                if (generation == tagOrderGeneration.intValue) refreshTags(scope, api, watchlist, watchlistTags)
            },
        )
    }
}

/**
 * The sync statuses for which the account connection page shows watchStatus as its error; any
 * other status shows no error.
 */
private val ACCOUNT_ERROR_SYNC_STATUSES =
    setOf("credential_missing", "credential_expired", "access_verification", "rate_limited", "fetch_failed")
