/*
 * Merges realtime quote results into the current watchlist rows through
 * mergeRealtimeWatchlistQuoteRows.
 */
package com.quanolin.app

internal fun refreshWatchlistQuotesMergedRows(
    currentRows: List<WatchStock>,
    result: WatchlistSync,
): List<WatchStock> = mergeRealtimeWatchlistQuoteRows(currentRows, result.stocks)
