/*
 * Bundles a market snapshot with an optional quote, chart and order book, each null when absent.
 */
package com.quanolin.app

internal data class PendingMarketSnapshotWrite(
    val snapshot: MarketSnapshot,
    val quote: WatchStock? = null,
    val chart: StockChart? = null,
    val orderBook: OrderBook? = null
)
