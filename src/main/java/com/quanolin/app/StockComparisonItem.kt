/*
 * Holds one stock's instrument, quote and day, month and year change percentages.
 */
package com.quanolin.app

data class StockComparisonItem(
    val instrument: MarketInstrument,
    val quote: WatchStock,
    val dayChangePercent: Double,
    val monthChangePercent: Double,
    val yearChangePercent: Double,
)
