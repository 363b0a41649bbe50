package com.quanolin.app

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the initial app state from the saved profile, the cached watchlist and monitor data,
 * and the stored preferences. Cached rows are only read for a valid bound profile.
 */
internal suspend fun CoroutineScope.loadInitialStartupState(
    api: ApiClient,
    userPreferenceStore: UserPreferenceStore,
    notificationStore: NotificationSettingsStore
): AppStartupState {
    // Without a valid bound profile, both cached lists stay empty. Preferences, sort, filter and
    // notification settings load either way.
    val savedProfile = api.savedProfileHint()
    // The Room rows, which the stream keeps current, lay their quotes over the snapshot's rows by
    // symbol, or stand alone when there is no snapshot.
    val cachedWatchlist = if (isValidBoundProfile(savedProfile)) {
        val snapshot = api.loadStartupWatchlistSnapshot()
        val roomRows = loadRoomWatchlist(api)
        if (snapshot.isEmpty()) roomRows else mergeRealtimeWatchlistQuoteRows(snapshot, roomRows)
    } else {
        emptyList()
    }
    val cachedMonitorHistory = if (isValidBoundProfile(savedProfile)) {
        api.loadCachedMonitorSnapshot()
    } else {
        emptyList()
    }
    // Only the watchlist passes through sanitizeWatchStockTags; monitor history is used as read.
    return AppStartupState(
        savedProfile,
        sanitizeWatchStockTags(cachedWatchlist),
        cachedMonitorHistory,
        userPreferenceStore.selectedMarketSnapshot(),
        api.loadWatchlistSortPreferences(),
        api.loadWatchlistFilterPreference(),
        notificationStore.load()
    )
}
