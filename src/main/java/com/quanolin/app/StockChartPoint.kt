/*
 * One chart point: a time label with open, close, high, low and volume.
 */
package com.quanolin.app

data class StockChartPoint(
    val time: String,
    val open: Double,
    val close: Double,
    val high: Double,
    val low: Double,
    val volume: Double
)
