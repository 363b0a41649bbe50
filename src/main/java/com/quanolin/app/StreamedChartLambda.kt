/*
 * On invocation, publishes the captured chart to the streamed detail chart state, replacing
 * whatever chart it held before.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class StreamedChartLambda(
    private val chart: StockChart,
    private val streamedDetailChartDelegate: MutableState<StockChart?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        streamedDetailChartDelegate.value = chart
    }
}
