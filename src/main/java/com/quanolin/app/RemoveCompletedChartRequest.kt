/*
 * Drops a finished chart request from the per-period map.
 */
package com.quanolin.app

import kotlinx.coroutines.Deferred

private fun StockDetailViewModel.removeCompletedChartRequest(
    period: String,
    request: Deferred<Result<StockChart>>,
) {
    // Identity check: a newer request stored under the same period is left in place.
    if (chartRequests[period] === request) {
        chartRequests.remove(period)
    }
}
