/*
 * Applies a chart patch from a snapshot and calls onChart only when that yields a chart.
 */
package com.quanolin.app

internal suspend inline fun ApiClient.publishChartPatch(
    snapshot: MarketSnapshot,
    onChart: (StockChart) -> Unit
) {
    applyMarketChartPatch(snapshot)
        ?.let(onChart)
}
