/*
 * Converts Screen values to and from navigation routes and marks some screens as secondary, which
 * hides the bottom navigation and supplies a parent screen to fall back to.
 */
package com.quanolin.app

const val APP_SCREEN_ARGUMENT = "screenName"
const val APP_SCREEN_ROUTE_PATTERN = "screen/{$APP_SCREEN_ARGUMENT}"

fun appScreenRoute(screen: Screen): String = "screen/${screen.name}"

/**
 * Compares against the bare enum name, not the full "screen/..." route; null or unknown names
 * yield Watchlist.
 */
fun appScreenFromRoute(route: String?): Screen = Screen.entries.firstOrNull { it.name == route } ?: Screen.Watchlist

fun shouldShowBottomNavigation(screen: Screen): Boolean = !isSecondaryAppScreen(screen)

fun isSecondaryAppScreen(screen: Screen): Boolean = screen in SECONDARY_APP_SCREENS

fun appScreenFallbackParent(screen: Screen, authenticated: Boolean): Screen? {
    // Non-secondary screens get no fallback parent at all.
    if (!isSecondaryAppScreen(screen)) return null
    if (!authenticated) return Screen.Login
    return when (screen) {
        Screen.Detail -> Screen.Home
        Screen.StockDetail,
        Screen.StockCompare,
        Screen.TagSettings,
        Screen.WatchlistFilter,
        Screen.WatchlistSearch,
        -> Screen.Watchlist
        // Account, settings and about screens fall back to Login even when the user is
        // authenticated.
        Screen.AccountConnection, Screen.Settings, Screen.About -> Screen.Login
        else -> null
    }
}

val SECONDARY_APP_SCREENS = setOf(
    Screen.Detail,
    Screen.StockDetail,
    Screen.StockCompare,
    Screen.AccountConnection,
    Screen.Settings,
    Screen.TagSettings,
    Screen.WatchlistFilter,
    Screen.WatchlistSearch,
    Screen.About,
)
