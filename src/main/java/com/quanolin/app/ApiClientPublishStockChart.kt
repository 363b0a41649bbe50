/*
 * Parses a chart from a snapshot payload, caches it under symbol:period, queues a snapshot write,
 * and then passes it to onChart; parse errors reach onFailure.
 */
package com.quanolin.app

import org.json.JSONObject

internal inline fun ApiClient.publishStockChart(
    snapshot: MarketSnapshot,
    onFailure: (Throwable) -> Unit,
    onChart: (StockChart) -> Unit
) {
    runCatching {
        parseStockChart(JSONObject(snapshot.payload), snapshot.symbol, snapshot.period)
    }.onSuccess { chart ->
        val symbol = normalizeStockSymbol(chart.symbol)
        // Uses the same key form that cachedStockChart reads.
        putChartMemory("$symbol:${chart.period}", chart, System.currentTimeMillis())
        enqueueMarketSnapshotWrite(
            snapshot = snapshot,
            chart = chart
        )
        onChart(chart)
    }.onFailure(onFailure)
}
