/*
 * Groups status, empty-list title and message, and sync status at startup.
 */
package com.quanolin.app

data class WatchlistStartupState(
    val status: String,
    val emptyTitle: String,
    val emptyMessage: String,
    val syncStatus: String,
)
