/*
 * Holds one symbol and period's chart points as JSON text, with a message and cache time.
 */
package com.quanolin.app

data class CachedChartEntity(
    val symbol: String,
    val period: String,
    val pointsJson: String,
    val message: String,
    val cachedAtMs: Long
)
