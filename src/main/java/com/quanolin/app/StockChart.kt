/*
 * Groups a symbol's chart points for one period with a message.
 */
package com.quanolin.app

data class StockChart(
    val symbol: String,
    val period: String,
    val points: List<StockChartPoint>,
    val message: String
)
