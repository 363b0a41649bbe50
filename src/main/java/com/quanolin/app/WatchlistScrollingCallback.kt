/*
 * Forwards each watchlist scrolling flag change to the API client.
 */
package com.quanolin.app

internal class WatchlistScrollingCallback(
    private val api: ApiClient
) : (Boolean) -> Unit {
    override fun invoke(scrolling: Boolean) {
        api.setWatchlistScrolling(scrolling)
    }
}
