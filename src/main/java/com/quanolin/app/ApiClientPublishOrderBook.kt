/*
 * Parses an order book from a snapshot payload, caches it under its normalized symbol, queues a
 * snapshot write, and then passes it to onOrderBook.
 */
package com.quanolin.app

import org.json.JSONObject

internal inline fun ApiClient.publishOrderBook(
    snapshot: MarketSnapshot,
    onFailure: (Throwable) -> Unit,
    onOrderBook: (OrderBook) -> Unit
) {
    // Only parsing is caught here; its errors, including malformed JSON, reach onFailure.
    runCatching {
        parseOrderBook(JSONObject(snapshot.payload), snapshot.symbol)
    }.onSuccess { orderBook ->
        val symbol = normalizeStockSymbol(orderBook.symbol)
        orderBookMemoryCache[symbol] = OrderBookMemoryEntry(
            book = orderBook,
            loadedAtMs = System.currentTimeMillis()
        )
        enqueueMarketSnapshotWrite(
            snapshot = snapshot,
            orderBook = orderBook
        )
        onOrderBook(orderBook)
    }.onFailure(onFailure)
}
