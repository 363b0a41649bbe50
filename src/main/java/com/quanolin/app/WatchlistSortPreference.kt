/*
 * Holds a watchlist sort choice, defaulting to custom order, ascending.
 */
package com.quanolin.app

data class WatchlistSortPreference(
    val field: WatchlistSortField = WatchlistSortField.Custom,
    val ascending: Boolean = true,
)
