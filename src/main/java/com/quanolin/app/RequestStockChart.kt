/*
 * Fetches a chart for one period and wraps any non-cancellation failure in a Result, so callers
 * handle errors without try blocks.
 */
package com.quanolin.app

import java.util.concurrent.CancellationException

private suspend fun StockDetailViewModel.requestStockChart(
    refresh: Boolean,
    period: String,
): Result<StockChart> = try {
    Result.success(
        if (refresh) {
            // If the refresh returns null, the plain load supplies the chart, so refresh=true
            // still succeeds when the refresh has nothing.
            repository.refreshStockChart(symbol, period) ?: repository.loadStockChart(symbol, period)
        } else {
            repository.loadStockChart(symbol, period)
        },
    )
} catch (cancelled: CancellationException) {
    // Cancellation propagates; any other failure is captured in the result.
    throw cancelled
} catch (failure: Throwable) {
    Result.failure(failure)
}
