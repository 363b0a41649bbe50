/*
 * Asks the API client to preload charts for the given watchlist stocks.
 */
package com.quanolin.app

suspend fun preloadWatchlistCharts(api: ApiClient, watchlist: List<WatchStock>) {
    api.preloadVisibleStockCharts(watchlist)
}
