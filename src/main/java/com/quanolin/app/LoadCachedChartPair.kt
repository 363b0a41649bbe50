/*
 * Loads the cached chart for one period and tags it with that period, so concurrent lookups stay
 * matched to their keys.
 */
package com.quanolin.app

internal suspend fun StockDetailViewModel.loadCachedChartPair(period: String): Pair<String, StockChart?> = Pair(
    period,
    repository.loadCachedStockChart(symbol, period),
)
