/*
 * Starts the app's single activity and builds its root composable. MainActivity reads the saved
 * theme settings and the launch request of its intent, then wraps everything in QuanoLinTheme,
 * with callbacks that write theme changes back to the store. QuanoLinApp reads a startup snapshot
 * synchronously, creates the stores and one holder per piece of shared state, and hands the same
 * holders to its effects, the bars and QuanoLinAppScaffoldContent, so all of them read and write
 * the same objects. The effects depend on each other through state: accountNetworkReady gates the
 * account loads and the market hub bootstrap, and the bootstrap's Ready phase gates the quote
 * stream, whose batches reach the watchlist through a channel.
 */
package com.quanolin.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking

/**
 * Holds the launch target as Compose state, so a new intent delivered to the running activity
 * recomposes the root and reruns its launch effect.
 */
class MainActivity : ComponentActivity() {
    // The launch request of the intent that started or reused this activity; the root consumes it.
    private var launchTarget by mutableStateOf<AppLaunchTarget?>(null)

    /**
     * What the composition needs is read here once per activity instance; after a recreation the
     * theme store is read again, while the launch target of a restored instance stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called on every creation, restored or not, before any content is set.
        ensureNotificationChannels()
        // A restored activity's intent was consumed before the restart; it is not applied again.
        launchTarget = if (savedInstanceState == null) intent?.appLaunchTarget() else null
        // The store is only read for initial values and written from the callbacks below; nothing
        // here observes it, so a change made elsewhere shows only on the next creation.
        val themeModeStore = ThemeModeStore(this)
        setContent {
            // remember keeps these values across recompositions; each callback updates the state
            // and saves to the store together, so the shown value and the stored one stay equal as
            // long as every change goes through them.
            var darkMode by remember { mutableStateOf(themeModeStore.isDarkMode()) }
            var fontSize by remember { mutableStateOf(themeModeStore.fontSize()) }
            // The system bars take the palette's background, with icons matching the mode.
            val palette = if (darkMode) NightNeutralPalette else DayNeutralPalette
            // Keyed by the palette, which is one of two fixed objects, so the bars are restyled
            // only when the mode flips, not on every recomposition. In dark mode the style is
            // SystemBarStyle.dark, which draws light icons; the light style gets the bar colour
            // for both its scrim and its dark scrim, so the bar keeps the palette colour whatever
            // mode the system itself is in.
            LaunchedEffect(palette) {
                val barColor = palette.background.toArgb()
                val style = if (darkMode) SystemBarStyle.dark(barColor) else SystemBarStyle.light(barColor, barColor)
                enableEdgeToEdge(statusBarStyle = style, navigationBarStyle = style)
            }
            // The theme wraps QuanoLinApp, so every screen and bar of the root sees the palette
            // and the scaled font sizes.
            QuanoLinTheme(darkMode, fontSize) {
                // onLaunchTargetConsumed clears the target once it has been applied, so a
                // recomposition or a rerun of the launch effect does not navigate to it again.
                QuanoLinApp(
                    darkMode = darkMode,
                    fontSize = fontSize,
                    launchTarget = launchTarget,
                    onLaunchTargetConsumed = { launchTarget = null },
                    onDarkModeChanged = {
                        darkMode = it
                        themeModeStore.saveDarkMode(it)
                    },
                    onFontSizeChanged = {
                        fontSize = it
                        themeModeStore.saveFontSize(it)
                    },
                )
            }
        }
    }

    // The download receiver opens the installer only while an activity is in the foreground.
    override fun onResume() {
        super.onResume()
        // Reported after super.onResume; onPause reports the move to the background before
        // super.onPause, so the two calls bracket the resumed period.
        AppUpdateRuntimeState.foreground(this)
    }

    override fun onPause() {
        // Called while the activity is still resumed, before the superclass pauses it.
        AppUpdateRuntimeState.background(this)
        super.onPause()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent replaces the activity's intent, so later reads of intent return this one
        // rather than the one that first started the activity.
        setIntent(intent)
        // An unknown destination gives null and is ignored.
        intent.appLaunchTarget()?.let { launchTarget = it }
    }
}

/**
 * Applies the day or night palette and colour scheme of the design system, and the font size's
 * multiplier to every sp size below it.
 */
@Composable
fun QuanoLinTheme(darkMode: Boolean, fontSize: AppFontSize, content: @Composable () -> Unit) {
    // The outer density is read before it is overridden, so the multiplier is applied once to the
    // platform's fontScale instead of compounding on an already scaled value.
    val density = LocalDensity.current
    // Only fontScale is multiplied; density stays the same, so dp sizes are untouched and only sp
    // sizes change. For example a system fontScale of 1.0 and a multiplier of 1.2 give 1.2, and a
    // 14.sp label then takes the room of 16.8.sp.
    CompositionLocalProvider(
        LocalAppNeutralPalette provides if (darkMode) NightNeutralPalette else DayNeutralPalette,
        LocalDensity provides Density(density.density, density.fontScale * fontSize.multiplier),
    ) {
        // MaterialTheme sits inside the provider, so the sp sizes of AppTypography are scaled as
        // well.
        MaterialTheme(
            colorScheme = if (darkMode) AppDarkColorScheme else AppColorScheme,
            typography = AppTypography,
            content = content,
        )
    }
}

/**
 * The app's root: the shared state and stores, start-up restore and session check, launch
 * requests, and the scaffold with top bar, bottom navigation and the navigation graph.
 */
@Composable
fun QuanoLinApp(
    darkMode: Boolean,
    fontSize: AppFontSize,
    launchTarget: AppLaunchTarget?,
    onLaunchTargetConsumed: () -> Unit,
    onDarkModeChanged: (Boolean) -> Unit,
    onFontSizeChanged: (AppFontSize) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()
    // Each store and repository is created once per composition of the root; both repositories
    // work through this same ApiClient instance.
    val api = remember { ApiClient(context) }
    val userPreferenceStore = remember { UserPreferenceStore(context) }
    val notificationStore = remember { NotificationSettingsStore(context) }
    val accountAvatarStore = remember { AccountAvatarStore(context) }
    val cubeRepository = remember { ApiCubeRepository(api) }
    val marketRepository = remember { ApiMarketRepository(api) }
    // Both coordinators are given the root's coroutine scope, which Compose cancels when the root
    // leaves the composition.
    val watchlistOrderSaver = remember { WatchlistOrderSaveCoordinator(scope) }
    val tagOrderSaver = remember { TagOrderSaveCoordinator(scope) }
    // Read from local storage only, before the first frame, so the start screen is known.
    val startup = remember { runBlocking { loadInitialStartupState(api, userPreferenceStore, notificationStore) } }
    val hasBoundAccount = isValidBoundProfile(startup.profile)
    // Remembered once, so the NavHost's start destination stays fixed for this composition even
    // after a later sign-in or sign-out.
    val startScreen = remember { if (hasBoundAccount) Screen.Watchlist else Screen.Login }
    // The watchlist's initial status and empty texts depend only on whether an account was bound
    // at startup.
    val watchStartup = remember { initialWatchlistStartupState(hasBoundAccount) }

    val profile = remember { mutableStateOf(startup.profile) }
    val cubes = remember { mutableStateOf(startup.cachedCubes) }
    val watchlist = remember { mutableStateOf(startup.cachedWatchlist) }
    val status = remember { mutableStateOf("") }
    val watchStatus = remember { mutableStateOf(watchStartup.status) }
    val watchEmptyTitle = remember { mutableStateOf(watchStartup.emptyTitle) }
    val watchEmptyMessage = remember { mutableStateOf(watchStartup.emptyMessage) }
    val watchSyncStatus = remember { mutableStateOf(watchStartup.syncStatus) }
    val watchDiagnostics = remember { mutableStateOf("") }
    val watchTagMessage = remember { mutableStateOf("") }
    val loginMessage = remember { mutableStateOf("") }
    val bindingAccount = remember { mutableStateOf(false) }
    val watchRefreshing = remember { mutableStateOf(false) }
    val watchlistTags = remember { mutableStateOf(emptyList<WatchlistTag>()) }
    val watchlistTagSuggestions = remember { mutableStateOf(emptyMap<String, List<WatchlistTagSuggestion>>()) }
    val watchlistSelectedMarket = remember { mutableStateOf(startup.selectedMarket) }
    val watchlistSortPreferences = remember { mutableStateOf(startup.sortPreferences) }
    val watchlistFilterPreference = remember { mutableStateOf(startup.filterPreference) }
    // A plain list, not state, so writing it recomposes nothing. The Watchlist screen receives
    // this same instance, and submitWatchlistOrder edits it in place.
    val watchlistCustomOrder = remember { api.loadWatchlistCustomOrder().toMutableList() }
    val watchlistSearchCompareMode = remember { mutableStateOf(false) }
    val watchlistSearchCompareSymbols = remember { mutableStateOf(emptyList<String>()) }
    val marketSearchResults = remember { mutableStateOf(emptyList<MarketInstrument>()) }
    val selectedCompareSymbols = remember { mutableStateOf(emptyList<String>()) }
    val selectedSymbol = remember { mutableStateOf("") }
    val selectedCubeName = remember { mutableStateOf<String?>(null) }
    val selectedStockSnapshot = remember { mutableStateOf<WatchStock?>(null) }
    val selectedStockSymbol = remember { mutableStateOf<String?>(null) }
    val selectedStockName = remember { mutableStateOf<String?>(null) }
    val availableUpdateInfo = remember { mutableStateOf<AppUpdateInfo?>(null) }
    // With no profile the avatar is looked up under the empty account id.
    val accountAvatarId = remember { mutableStateOf(accountAvatarStore.avatarId(startup.profile?.accountId.orEmpty())) }
    val accountNetworkReady = remember { mutableStateOf(false) }
    val marketHubEnabled = remember { mutableStateOf(false) }
    val marketHubBootstrapPhase = remember { mutableStateOf(MarketHubBootstrapPhase.Waiting) }
    val synchronizedMarketHubSignature = remember { mutableStateOf("") }
    val marketDataRules = remember { mutableStateOf(MarketDataRules()) }
    val notificationPermissionGranted = remember { mutableStateOf(context.isNotificationPermissionGranted()) }
    val notificationSettings = remember { mutableStateOf(startup.notificationSettings) }
    val streamedDetailChart = remember { mutableStateOf<StockChart?>(null) }
    val streamedDetailOrderBook = remember { mutableStateOf<OrderBook?>(null) }
    val watchQuoteStreamConnected = remember { mutableStateOf(false) }
    val watchQuoteRefreshInFlight = remember { mutableStateOf(false) }
    val clientWatchlistSyncInFlight = remember { mutableStateOf(false) }
    // This and lastClientCubeSyncAt below start at zero, before any client sync of this
    // composition.
    val lastClientWatchlistSyncAt = remember { mutableLongStateOf(0L) }
    val clientCubeSyncInFlight = remember { mutableStateOf(false) }
    val lastClientCubeSyncAt = remember { mutableLongStateOf(0L) }
    // Starts at zero; the monitor effect below ignores zero, so only a revision raised later
    // reloads the cubes.
    val monitorStreamRevision = remember { mutableLongStateOf(0L) }
    // A request counter rather than a flag: at zero a bound profile sees the account home, and any
    // larger value shows the login page with the verification until a successful save or cube
    // capture sets it back to zero.
    val xueqiuVerificationRequest = remember { mutableIntStateOf(0) }
    // Raised by every tag reorder; a failed save reloads the tags only if the counter still holds
    // the value that reorder captured.
    val tagOrderGeneration = remember { mutableIntStateOf(0) }
    // A plain map shared by the refresh and report helpers; it is not state, so its writes never
    // recompose.
    val clientLogTimes = remember { mutableMapOf<String, Long>() }
    // Atomics rather than state: the stream consumer, the refresh helpers and the Watchlist
    // screen's render callback read and write them without causing recomposition. The reason
    // starts as "startup", the reason of the first render.
    val pendingWatchlistRenderReason = remember { AtomicReference("startup") }
    val pendingWatchlistRenderAtNanos = remember { AtomicLong(0L) }
    val lastWatchlistRenderReportAtMs = remember { AtomicLong(0L) }

    val backStackEntry by navController.currentBackStackEntryAsState()
    // The derived state reads backStackEntry through its delegate, so it recomputes on every
    // navigation; before the NavHost has pushed its first entry it falls back to startScreen.
    // Effects and helpers that hold this State read the screen shown at the time they read it, not
    // the one at their launch.
    val currentScreen = remember {
        derivedStateOf {
            backStackEntry?.let { appScreenFromRoute(it.arguments?.getString(APP_SCREEN_ARGUMENT)) } ?: startScreen
        }
    }
    // A snapshot for this composition; the bars, the back handler and the scaffold content all
    // receive this one value.
    val screen = currentScreen.value

    // Session check of the restored profile: retried until the server answers, then either kept
    // (with the daily watchlist sync) or dropped with a move to Login.
    LaunchedEffect(Unit) {
        // Keyed by Unit, so it runs once per composition of the root. It receives
        // currentScreen.value, the screen at launch, as well as the currentScreen state for later
        // reads.
        ProfileSyncLambda(
            api, profile, watchStatus, accountNetworkReady, cubes, watchlist, watchSyncStatus, loginMessage,
            navController, currentScreen.value, scope, pendingWatchlistRenderReason, pendingWatchlistRenderAtNanos,
            currentScreen, watchEmptyTitle, watchEmptyMessage, watchDiagnostics, clientLogTimes,
            marketHubBootstrapPhase, watchQuoteRefreshInFlight, watchlistSelectedMarket, watchTagMessage,
            clientWatchlistSyncInFlight, lastClientWatchlistSyncAt,
        ).invoke(this)
    }
    // Once the account is reachable: cubes (a server sync once a day), tags, preferences and rules.
    LaunchedEffect(accountNetworkReady.value) {
        // The effect is keyed by readiness alone: it runs each time accountNetworkReady changes,
        // returns when it turns false or the profile is not bound, and does not rerun if the
        // profile changes while readiness stays true.
        if (!accountNetworkReady.value || !isValidBoundProfile(profile.value)) return@LaunchedEffect
        PushRegistrationStore(context).registerSavedCid()
        // Without the daily sync no watchlist request has run yet; the server's copy is loaded.
        if (watchSyncStatus.value == "loading") {
            refreshWatchlist(
                scope, watchStatus, api, watchlist, pendingWatchlistRenderReason, pendingWatchlistRenderAtNanos,
                currentScreen, watchSyncStatus, watchEmptyTitle, watchEmptyMessage, watchDiagnostics, clientLogTimes,
                marketHubBootstrapPhase, watchQuoteRefreshInFlight, watchlistSelectedMarket, watchTagMessage,
                clientWatchlistSyncInFlight, lastClientWatchlistSyncAt, profile, quiet = true,
            )
        }
        // Each of these four is handed the root scope together with the state it fills.
        refreshTags(scope, api, watchlist, watchlistTags)
        refreshSortPreferences(scope, api, watchlistSortPreferences, clientLogTimes)
        refreshFilterPreference(scope, api, watchlistFilterPreference, clientLogTimes)
        refreshMarketDataRules(scope, api, marketDataRules, clientLogTimes)
        // quiet is true when cached cubes are already shown, so the cached list stays in place
        // during the reload; forceSync asks the client whether the daily cube sync is due.
        refreshCubes(
            quiet = cubes.value.isNotEmpty(), forceSync = api.shouldAutoSyncCubesNow(), status = status, api = api,
            cubes = cubes, clientLogTimes = clientLogTimes, scope = scope, clientCubeSyncInFlight = clientCubeSyncInFlight,
            lastClientCubeSyncAt = lastClientCubeSyncAt, profile = profile,
        )
        // The relay keeps checking the followed cubes in the background.
        startCubeRelayService(context)
    }
    // Market hub bootstrap, once per account and watchlist: the server decides whether quotes come
    // from the hub or from the fallback refreshes, which run while the phase is Disabled or Failed.
    LaunchedEffect(accountNetworkReady.value, profile.value?.accountId) {
        // Keyed by readiness and account id only, so a watchlist change alone does not restart it.
        // When it does run, the signature check skips the request if this account's current
        // watchlist was already synchronized, for example when readiness drops and returns with
        // the same list.
        val accountId = profile.value?.accountId.orEmpty()
        if (!accountNetworkReady.value || !isValidBoundProfile(profile.value)) return@LaunchedEffect
        if (marketHubWatchlistSignature(accountId, watchlist.value) == synchronizedMarketHubSignature.value) return@LaunchedEffect
        // Loading is set before the request, and the stream effect below is keyed on the phase, so
        // a running stream loop stops while the bootstrap runs.
        marketHubBootstrapPhase.value = MarketHubBootstrapPhase.Loading
        val bootstrap = try {
            api.synchronizeMarketHub(watchlist.value)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            marketHubBootstrapPhase.value = MarketHubBootstrapPhase.Failed
            null
        }
        if (bootstrap != null) {
            marketHubEnabled.value = bootstrap.marketHubEnabled
            // Empty lists from the server keep the local rows, tags and sort preferences, while
            // the filter preference is always replaced. The signature is computed after the merge,
            // so it matches what the stream effect's key computes from the same watchlist.
            if (bootstrap.watchlist.isNotEmpty()) watchlist.value = mergeWatchlistQuoteRows(watchlist.value, bootstrap.watchlist)
            if (bootstrap.watchlistTags.isNotEmpty()) watchlistTags.value = activeWatchlistTags(bootstrap.watchlistTags, watchlist.value)
            if (bootstrap.sortPreferences.isNotEmpty()) watchlistSortPreferences.value = bootstrap.sortPreferences
            watchlistFilterPreference.value = bootstrap.filterPreference
            synchronizedMarketHubSignature.value = marketHubWatchlistSignature(accountId, watchlist.value)
            marketHubBootstrapPhase.value =
                if (bootstrap.marketHubEnabled) MarketHubBootstrapPhase.Ready else MarketHubBootstrapPhase.Disabled
        } else if (marketHubBootstrapPhase.value == MarketHubBootstrapPhase.Loading) {
            // No account on the client side: the hub stays off.
            marketHubBootstrapPhase.value = MarketHubBootstrapPhase.Disabled
        }
        // The fallback quote refresh runs whenever marketHubEnabled is still false here: turned
        // off by the server, after a failure, or after a null result; an empty watchlist has
        // nothing to refresh.
        if (!marketHubEnabled.value && watchlist.value.isNotEmpty()) {
            refreshWatchlistQuotes(
                scope, watchQuoteRefreshInFlight, watchlistSelectedMarket, api, watchlist, pendingWatchlistRenderReason,
                pendingWatchlistRenderAtNanos, currentScreen, watchSyncStatus, watchStatus, watchDiagnostics, clientLogTimes,
            )
        }
    }
    // Realtime quotes while the hub is Ready: the watched symbols are marked as of interest, then
    // the stream loop runs, restarted when the account, the watched symbols or the open stock change.
    val streamedQuoteUpdates = remember { Channel<StreamedQuoteBatch>(Channel.UNLIMITED) }
    // The signature is a key, so any watchlist change that alters it cancels the running loop and
    // starts a new one. A phase other than Ready returns at once, which is how a move to Loading
    // or Failed stops the stream.
    LaunchedEffect(
        marketHubBootstrapPhase.value, marketHubWatchlistSignature(profile.value?.accountId.orEmpty(), watchlist.value),
        selectedStockSymbol.value,
    ) {
        if (marketHubBootstrapPhase.value != MarketHubBootstrapPhase.Ready) return@LaunchedEffect
        // A failure to mark interest is swallowed so the stream still starts; the open stock's
        // symbol is appended when there is one.
        runCatching { api.markMarketInterest(watchlist.value.map { it.symbol } + listOfNotNull(selectedStockSymbol.value)) }
        watchQuoteStreamLoop(
            watchlist, selectedStockSymbol, profile, marketHubEnabled, api, scope, watchQuoteStreamConnected,
            streamedQuoteUpdates, streamedDetailChart, streamedDetailOrderBook, monitorStreamRevision, clientLogTimes,
        )
    }
    // Streamed quotes are applied to the rows shown, without a reload.
    LaunchedEffect(Unit) {
        // Runs for the root's whole lifetime; the loop suspends while the channel is empty and
        // handles batches in arrival order.
        for (batch in streamedQuoteUpdates) {
            val merged = mergeRealtimeWatchlistQuoteRows(watchlist.value, batch.rows)
            // The same list back means the batch changed nothing shown: no render is marked and
            // the state is not written, so nothing recomposes.
            if (merged === watchlist.value) continue
            // Marked before the write, with the batch's arrival time, so the render that the write
            // causes finds its reason and start time already set.
            markWatchlistRenderPending(
                pendingWatchlistRenderReason, pendingWatchlistRenderAtNanos, currentScreen, "stream", batch.arrivedAtNanos,
            )
            watchlist.value = merged
        }
    }
    // A monitor change pushed by the market stream reloads the cubes quietly.
    LaunchedEffect(monitorStreamRevision.longValue) {
        // Zero is the initial revision, so the first run does nothing; an unbound profile skips as
        // well.
        if (monitorStreamRevision.longValue <= 0L || !isValidBoundProfile(profile.value)) return@LaunchedEffect
        refreshCubes(true, false, status, api, cubes, clientLogTimes, scope, clientCubeSyncInFlight, lastClientCubeSyncAt, profile)
    }
    // The avatar is stored per account.
    LaunchedEffect(profile.value?.accountId) {
        accountAvatarId.value = accountAvatarStore.avatarId(profile.value?.accountId.orEmpty())
    }
    LaunchedEffect(Unit) {
        // A failed check is dropped and leaves availableUpdateInfo as it was; offeredAppUpdate
        // decides from the context and the loaded info what is offered.
        runCatching { api.loadAppUpdate() }.onSuccess { info -> availableUpdateInfo.value = offeredAppUpdate(context, info) }
    }
    // Carries an offered update on in the background and opens the installer once it is verified.
    LaunchedEffect(Unit) { appUpdateLoop(this, context, api, availableUpdateInfo) }
    // Launch requests (notification taps): signed-out users land on Login; a cube detail request
    // selects its cube first.
    LaunchedEffect(launchTarget, backStackEntry != null) {
        val target = launchTarget ?: return@LaunchedEffect
        if (backStackEntry == null) return@LaunchedEffect
        // The destination depends on whether the profile is bound at the moment the target is
        // handled.
        val destination = appLaunchScreen(target, isValidBoundProfile(profile.value))
        if (destination == Screen.Detail) {
            selectedSymbol.value = target.symbol
            selectedCubeName.value = target.name.ifBlank { null }
        }
        if (destination == Screen.Notifications) {
            notificationPermissionGranted.value = context.isNotificationPermissionGranted()
        }
        // Secondary screens are pushed on top of the current one; a tab is switched to only when
        // it is not the screen already shown.
        if (isSecondaryAppScreen(destination)) {
            navigateTo(navController, currentScreen.value, destination)
        } else if (destination != currentScreen.value) {
            switchTab(navController, currentScreen.value, destination)
        }
        // Consumed only after navigating; the early returns above leave the target pending.
        onLaunchTargetConsumed()
    }
    // Keyed by Unit, so the report is started once per composition.
    LaunchedEffect(Unit) { reportFullyDrawnAfterFirstFrame(context) }

    // Enabled only on secondary screens; on a tab the back press goes to the activity's default
    // handling. The action is rebuilt with the current screen on each recomposition.
    BackHandler(enabled = isSecondaryAppScreen(screen), onBack = GoBackAction(navController, screen, profile, screen))

    // The scaffold content object is built anew on each recomposition with the current values,
    // then called with the scaffold's padding.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = AppBackground,
        topBar = {
            TopBarContent(screen, navController, selectedCubeName, selectedSymbol, selectedCompareSymbols, profile, screen)
        },
        bottomBar = {
            BottomNavigationContent(screen, navController, screen, context, profile, notificationPermissionGranted)()
        },
    ) { padding ->
        QuanoLinAppScaffoldContent(
            navController, startScreen, cubes, screen, context, scope, api, clientLogTimes, userPreferenceStore,
            watchlistCustomOrder, watchlistOrderSaver, currentScreen, pendingWatchlistRenderReason,
            pendingWatchlistRenderAtNanos, lastWatchlistRenderReportAtMs, darkMode, fontSize, accountAvatarId,
            accountAvatarStore, accountNetworkReady, marketHubBootstrapPhase, synchronizedMarketHubSignature,
            onDarkModeChanged, onFontSizeChanged, notificationStore, cubeRepository, marketRepository, tagOrderSaver,
            status, xueqiuVerificationRequest, selectedSymbol, selectedCubeName, clientCubeSyncInFlight,
            lastClientCubeSyncAt, profile, watchlist, watchStatus, watchEmptyTitle, watchEmptyMessage, watchSyncStatus,
            watchlistTags, watchlistTagSuggestions, watchlistSelectedMarket, watchlistSortPreferences,
            watchlistFilterPreference, watchTagMessage, watchlistSearchCompareMode, watchlistSearchCompareSymbols,
            marketSearchResults, selectedCompareSymbols, watchQuoteRefreshInFlight, watchDiagnostics,
            selectedStockSnapshot, selectedStockSymbol, selectedStockName, availableUpdateInfo, loginMessage,
            marketHubEnabled, clientWatchlistSyncInFlight, lastClientWatchlistSyncAt, notificationPermissionGranted,
            notificationSettings, streamedDetailChart, streamedDetailOrderBook, watchQuoteStreamConnected,
            marketDataRules, tagOrderGeneration, bindingAccount, watchRefreshing,
        )(padding)
    }
}
