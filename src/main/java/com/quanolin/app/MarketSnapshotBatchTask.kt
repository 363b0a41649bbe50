/*
 * Synchronizes one batch of stocks against the known values, asking only for the single "chart"
 * period. A per-stock function lists the available chart period keys.
 */
package com.quanolin.app

internal class MarketSnapshotBatchTask(
    private val batch: List<WatchStock>,
    private val client: ApiClient,
    private val known: Map<String, Map<String, Long>>,
) {
    suspend fun execute() {
        client.synchronizeBatch(
            known,
            batch,
            MARKET_SNAPSHOT_CHART_PERIODS,
            { stock: WatchStock -> availableStockChartPeriods(stock).map { it.first } },
            false,
            true,
        )
    }

    private companion object {
        private val MARKET_SNAPSHOT_CHART_PERIODS = listOf("chart")
    }
}
