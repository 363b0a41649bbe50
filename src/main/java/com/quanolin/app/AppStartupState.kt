/*
 * Bundles the profile, cached watchlist and cubes, selected market, sort, filter and notification
 * settings used at startup.
 */
package com.quanolin.app

internal data class AppStartupState(
    val profile: XueqiuProfile?,
    val cachedWatchlist: List<WatchStock>,
    val cachedCubes: List<CubeSummary>,
    val selectedMarket: String,
    val sortPreferences: Map<String, WatchlistSortPreference>,
    val filterPreference: WatchlistFilterPreference,
    val notificationSettings: NotificationSettings,
)
