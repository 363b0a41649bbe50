/*
 * Pairs a StockChart with loadedAtMs, a Long timestamp in milliseconds.
 */
package com.quanolin.app

internal data class ChartMemoryEntry(
    val chart: StockChart,
    val loadedAtMs: Long
)
