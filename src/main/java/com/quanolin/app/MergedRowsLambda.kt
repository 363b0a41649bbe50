/*
 * Holds the current watchlist rows and incoming updates, and on invocation returns the result of
 * mergeRealtimeWatchlistQuoteRows on both.
 */
package com.quanolin.app

import kotlinx.coroutines.CoroutineScope

private class MergedRowsLambda(
    private val currentRows: List<WatchStock>,
    private val updates: List<WatchStock>,
) {
    suspend operator fun invoke(scope: CoroutineScope) =
        mergeRealtimeWatchlistQuoteRows(currentRows, updates)
}
