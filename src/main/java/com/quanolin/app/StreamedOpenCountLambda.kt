/*
 * Counts each newly opened quote stream in a shared counter and sets the watchlist stream flag to
 * connected from that count.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

private class StreamedOpenCountLambda(
    private val openedStreams: Ref.IntRef,
    private val symbolBatches: List<List<String>>,
    private val watchQuoteStreamConnectedDelegate: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        openedStreams.element += 1
        // The flag is true only when the count exactly equals the number of batches. With 3
        // batches, calls 1 and 2 give false and call 3 gives true.
        watchQuoteStreamConnectedDelegate.value = openedStreams.element == symbolBatches.size
    }
}
