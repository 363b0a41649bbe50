/*
 * Maps a price to a Float through xueqiuStyleChartPriceY, passing the captured bottom, minimum
 * price, range and chart height unchanged.
 */
package com.quanolin.app

internal class PriceYFunction11(
    /*captured*/ private val mainBottom: Float,
    /*captured*/ private val minPrice: Double,
    /*captured*/ private val range: Double,
    /*captured*/ private val chartHeight: Float
) : (Double) -> Float {
    override fun invoke(price: Double): Float = xueqiuStyleChartPriceY(mainBottom, minPrice, range, chartHeight, price)
}
