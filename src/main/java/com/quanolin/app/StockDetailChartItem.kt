/*
 * Feeds StockChartCard from the current UI state and gives it two remembered callbacks. The first
 * records when a period is requested and then asks the view model to switch to it. The second
 * reports a single performance event the first time a period's chart renders. The shared
 * chartPeriodStartedAt map links them: the request time written by the first callback is read by
 * the second to measure that period's load time.
 */
package com.quanolin.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import java.util.concurrent.ConcurrentHashMap

@Composable
internal fun StockDetailChartItem(
    currentChart: StockChart,
    chartPeriodStartedAt: ConcurrentHashMap<String, Long>,
    detailViewModel: StockDetailViewModel,
    symbol: String,
    chartPeriodsReported: ConcurrentHashMap.KeySetView<String, Boolean>,
    openedAtNanos: Long,
    repository: MarketRepository,
    uiState: State<StockDetailUiState>
) {
    StockChartCard(
        currentChart,
        uiState.value.chartStatus,
        uiState.value.chartFreshness,
        uiState.value.chartPeriod,
        availableStockChartPeriods(uiState.value.stock),
        remember(chartPeriodStartedAt, detailViewModel) {
            { requestedPeriod: String ->
                chartPeriodStartedAt[requestedPeriod] = System.nanoTime()
                // The start time is stored before the switch so the render callback can measure
                // from it; asking for the same period again overwrites it.
                detailViewModel.setChartPeriod(requestedPeriod)
            }
        },
        uiState.value.orderBook,
        uiState.value.orderBookStatus,
        uiState.value.stock,
        symbol,
        remember(
            chartPeriodsReported,
            openedAtNanos,
            chartPeriodStartedAt,
            repository,
            symbol
        ) {
            { rendered: StockChart ->
                val renderedPeriod = rendered.period
                // Each period is reported only once per screen.
                if (chartPeriodsReported.add(renderedPeriod)) {
                    // A single timestamp serves both durations so that they stay consistent.
                    val nanoTime = System.nanoTime()
                    val elapsedMs = (nanoTime - openedAtNanos) / 1_000_000
                    // With no recorded request, as for the initial period, timing starts at page
                    // open. Integer division turns ns into whole ms, so 45,600,000 ns gives 45.
                    val periodElapsedMs = (nanoTime - (
                        chartPeriodStartedAt[
                            renderedPeriod
                        ] ?: openedAtNanos
                        )) / 1_000_000
                    // The level is info at 30 ms or less and warn above that, so 31 ms is logged
                    // as warn.
                    repository.reportClientEvent(
                        "performance",
                        "股票图形完成绘制",
                        "symbol=${normalizeStockSymbol(symbol)} period=$renderedPeriod pageElapsedMs=$elapsedMs periodElapsedMs=$periodElapsedMs points=${rendered.points.size}",
                        if (periodElapsedMs <= 30L) "info" else "warn"
                    )
                }
            }
        }
    )
}
