/*
 * Data-class equality and hashing make two keys equal only when all five fields match.
 */
package com.quanolin.app

internal data class ChartXAxisCacheKey(
    val period: String,
    val sessionMinutes: Int,
    val pointCount: Int,
    val firstTime: String,
    val lastTime: String
)
