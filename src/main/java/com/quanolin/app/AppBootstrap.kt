/*
 * Startup payload for the app; fields with defaults may be omitted, while the account and
 * market-hub flags, cursor, watchlist and snapshots must always be supplied.
 */
package com.quanolin.app

data class AppBootstrap(
    val accountBound: Boolean,
    val marketHubEnabled: Boolean,
    val cursor: Long,
    val moduleVersions: Map<String, Long> = emptyMap(),
    val watchlist: List<WatchStock>,
    val watchlistTags: List<WatchlistTag> = emptyList(),
    val sortPreferences: Map<String, WatchlistSortPreference> = emptyMap(),
    val filterPreference: WatchlistFilterPreference = WatchlistFilterPreference(),
    val snapshots: List<MarketSnapshot>,
)
