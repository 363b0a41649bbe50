/*
 * Holds one symbol's order book levels as JSON text, with a message and cache time.
 */
package com.quanolin.app

data class CachedOrderBookEntity(
    val symbol: String,
    val levelsJson: String,
    val message: String,
    val cachedAtMs: Long
)
