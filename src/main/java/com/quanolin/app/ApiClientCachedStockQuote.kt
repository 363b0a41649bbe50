/*
 * Returns a quote from memory if it was loaded at most 15 seconds ago, otherwise requests it; a
 * 20-second-old entry is fetched again.
 */
package com.quanolin.app

internal fun ApiClient.cachedStockQuote(symbol: String): WatchStock {
    val normalizedSymbol = normalizeStockSymbol(symbol)
    val now = System.currentTimeMillis()
    quoteMemoryCache[normalizedSymbol]
        ?.takeIf { now - it.loadedAtMs <= 15_000L }
        ?.stock
        ?.let { return it }
    return requestStockQuote(normalizedSymbol)
}
