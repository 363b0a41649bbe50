/*
 * Merges a watchlist sync's stocks into the current rows via mergeWatchlistQuoteRows.
 */
package com.quanolin.app

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.mergeSyncedWatchlistRows(
    currentRows: List<WatchStock>,
    result: WatchlistSync
): List<WatchStock> = mergeWatchlistQuoteRows(currentRows, result.stocks)
