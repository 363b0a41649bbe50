/*
 * Returns an order book without network access by checking, in order, the client's memory cache,
 * the local order-book store and a stored depth snapshot.
 */
package com.quanolin.app

import org.json.JSONObject

public suspend fun loadCachedOrderBook(symbol: String, client: ApiClient): OrderBook? {
        val normalized = normalizeStockSymbol(symbol)
        client.orderBookMemoryCache[normalized]?.book?.let { return it }

        val local = client.marketCache.readOrderBook(normalized)
        if (local != null) {
            // The loadedAtMs of 0 makes loadOrderBook's 1200 ms freshness check fail, so a live
            // fetch still follows.
            client.orderBookMemoryCache[normalized] = OrderBookMemoryEntry(local, 0)
            return local
        }

        val snapshot = client.marketCache.readSnapshot(normalized, "depth")
        // A malformed snapshot payload yields null instead of throwing.
        return runCatching {
            snapshot?.let { client.parseOrderBook(JSONObject(it.payload), normalized) }
        }.getOrNull()?.also {
            client.orderBookMemoryCache[normalized] = OrderBookMemoryEntry(it, 0)
        }
    }
