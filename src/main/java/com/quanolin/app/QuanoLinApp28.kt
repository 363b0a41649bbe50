package com.quanolin.app

import android.content.Context
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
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
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

// Scaffold content: a full-size box hosting the app's navigation graph.
internal class QuanoLinApp28(
    private val navController: NavHostController,
    private val startScreen: Screen,
    private val cubes: MutableState<List<XueQiuCube>>,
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
    private val marketHubBootstrapPhase: MutableState<String>,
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
    private val profile: MutableState<UserProfile?>,
    private val watchlist: MutableState<List<WatchItem>>,
    private val watchStatus: MutableState<String>,
    private val watchEmptyTitle: MutableState<String>,
    private val watchEmptyMessage: MutableState<String?>,
    private val watchSyncStatus: MutableState<String?>,
    private val watchlistTags: MutableState<List<WatchlistTag>>,
    private val watchlistTagSuggestions: MutableState<List<String>>,
    private val watchlistSelectedMarket: MutableState<String?>,
    private val watchlistSortPreferences: MutableState<Map<String, WatchlistSortPreference>>,
    private val watchlistFilterPreference: MutableState<WatchlistFilterPreference>,
    private val watchTagMessage: MutableState<String?>,
    private val watchlistSearchCompareMode: MutableState<Boolean>,
    private val watchlistSearchCompareSymbols: MutableState<List<String>>,
    private val marketSearchResults: MutableState<List<SearchResult>>,
    private val selectedCompareSymbols: MutableState<List<String>>,
    private val watchQuoteRefreshInFlight: MutableState<Boolean>,
    private val watchDiagnostics: MutableState<WatchDiagnostics?>,
    private val selectedStockSnapshot: MutableState<StockSnapshot?>,
    private val selectedStockSymbol: MutableState<String?>,
    private val selectedStockName: MutableState<String?>,
    private val availableUpdateInfo: MutableState<UpdateInfo?>,
    private val loginMessage: MutableState<String?>,
    private val marketHubEnabled: MutableState<Boolean>,
    private val clientWatchlistSyncInFlight: MutableState<Boolean>,
    private val lastClientWatchlistSyncAt: MutableLongState,
    private val notificationPermissionGranted: MutableState<Boolean>,
    private val notificationSettings: MutableState<NotificationSettings>,
    private val streamedDetailChart: MutableState<QuoteChartPoint?>,
    private val streamedDetailOrderBook: MutableState<QuoteOrderBook?>,
    private val watchQuoteStreamConnected: MutableState<Boolean>,
    private val marketDataRules: MutableState<MarketDataRulesConfig>,
    private val tagOrderGeneration: MutableIntState,
) {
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
                ) { _ -> }
            }
        }
    }
}
