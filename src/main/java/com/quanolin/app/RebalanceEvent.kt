/*
 * One rebalance event for a symbol, with its notified flag and its trades, which default to none.
 */
package com.quanolin.app

data class RebalanceEvent(
    val eventKey: String,
    val symbol: String,
    val happenedAt: String,
    val summary: String,
    val notified: Boolean,
    val details: List<RebalanceTrade> = emptyList()
)
