/*
 * Immutable record of one market data snapshot, with its identifying keys, timestamps, status and
 * raw payload text.
 */
package com.quanolin.app

data class MarketSnapshot(
    val symbol: String,
    val dataset: String,
    val period: String,
    val generation: Long,
    val sourceAt: String,
    val serverAt: String,
    val status: String,
    val capability: String,
    val payload: String,
)
