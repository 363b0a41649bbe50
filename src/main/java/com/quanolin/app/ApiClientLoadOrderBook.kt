/*
 * Loads a symbol's order book behind a per-symbol Mutex, so concurrent callers for one symbol run
 * one at a time. Inside the lock it returns a recent cached book. Otherwise it fetches and parses
 * a book, stores it in memory with the current time and passes it to persistOrderBookAsync.
 */
package com.quanolin.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

public suspend fun loadOrderBook(symbol: String, client: ApiClient): OrderBook {
        val normalized = normalizeStockSymbol(symbol)
        // Each normalized symbol shares one Mutex, created on first use.
        val requestLock = client.orderBookRequestLocks.getOrPut(normalized) { Mutex() }
        return requestLock.withLock {
            val now = System.currentTimeMillis()
            // Reuse an in-memory book that is at most 1.2 seconds old
            client.orderBookMemoryCache[normalized]
                ?.takeIf { now - it.loadedAtMs <= 1200L }
                ?.book
                ?.let { return@withLock it }

            val body = client.request("GET", "/api/stocks/$normalized/orderbook", null)
            client.parseOrderBook(JSONObject(body), normalized).also {
                client.orderBookMemoryCache[normalized] = OrderBookMemoryEntry(
                    book = it,
                    loadedAtMs = System.currentTimeMillis()
                )
                client.persistOrderBookAsync(it)
            }
        }
    }
