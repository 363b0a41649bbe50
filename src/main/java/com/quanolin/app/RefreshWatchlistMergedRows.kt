/*
 * Merges synced watchlist stocks into the current rows through mergeWatchlistQuoteRows.
 */
package com.quanolin.app

internal fun refreshWatchlistMergedRows(
    currentRows: List<WatchStock>,
    result: WatchlistSync,
): List<WatchStock> = mergeWatchlistQuoteRows(currentRows, result.stocks)
