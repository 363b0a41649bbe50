/*
 * Fetches cached charts for every available period except one. It starts one lookup per period in
 * the given scope, waits for all of them, and keeps only periods that had a cached chart, in
 * period-list order.
 */
package com.quanolin.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private suspend fun StockDetailViewModel.loadCachedCharts(
    scope: CoroutineScope,
    excluding: String,
): List<Pair<String, StockChart>> {
    // Only each pair's first element, the period key, is used.
    val periods = availableStockChartPeriods(_state.value.stock).map { it.first }
    return periods
        .filter { it != excluding }
        .map { period ->
            scope.async {
                loadCachedChartPair(period)
            }
        }
        .awaitAll()
        .mapNotNull { (period, chart) -> chart?.let { Pair(period, it) } }
}
