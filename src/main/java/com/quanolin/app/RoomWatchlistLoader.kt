package com.quanolin.app

import kotlinx.coroutines.CoroutineScope

/** Loads the watchlist cached in Room. */
suspend fun CoroutineScope.loadRoomWatchlist(api: ApiClient): List<WatchStock> =
    api.loadCachedWatchlist()
