/*
 * One depth level: bid price and volume beside ask price and volume.
 */
package com.quanolin.app

data class OrderBookLevel(
    val level: String,
    val bidPrice: Double,
    val bidVolume: Double,
    val askPrice: Double,
    val askVolume: Double
)
