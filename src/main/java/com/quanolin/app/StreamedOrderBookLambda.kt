/*
 * On invocation, publishes the captured order book to the streamed detail order book state,
 * replacing the previous book.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class StreamedOrderBookLambda(
    private val book: OrderBook,
    private val streamedDetailOrderBookDelegate: MutableState<OrderBook?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        streamedDetailOrderBookDelegate.value = book
    }
}
