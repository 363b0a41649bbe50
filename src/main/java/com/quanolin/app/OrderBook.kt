/*
 * Holds a symbol's order book levels together with a message.
 */
package com.quanolin.app

data class OrderBook(
    val symbol: String,
    val levels: List<OrderBookLevel>,
    val message: String
)
