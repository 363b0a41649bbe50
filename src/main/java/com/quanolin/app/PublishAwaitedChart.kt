/*
 * Waits for a pending cache lookup and publishes the chart under the requested period only when
 * one was found.
 */
package com.quanolin.app

import kotlinx.coroutines.Deferred

private suspend fun StockDetailViewModel.publishAwaitedChart(
    requestedPeriod: String,
    cacheRequest: Deferred<StockChart?>,
) {
    awaitCacheRequest(cacheRequest)?.let { chart ->
        publishCachedChart(requestedPeriod, chart)
    }
}
