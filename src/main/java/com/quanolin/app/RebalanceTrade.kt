/*
 * Carries one rebalance trade: action, stock name and symbol, weights, price.
 */
package com.quanolin.app

data class RebalanceTrade(
    val action: String,
    val stockName: String,
    val stockSymbol: String,
    val previousWeight: Double,
    val targetWeight: Double,
    val weightChange: Double,
    val price: Double
)
