/*
 * Pairs an order book with the millisecond time it was loaded.
 */
package com.quanolin.app

internal data class OrderBookMemoryEntry(
    val book: OrderBook,
    val loadedAtMs: Long
)
