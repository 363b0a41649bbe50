/*
 * Per-tag figures: name, color, count, up count and average percent.
 */
package com.quanolin.app

data class WatchlistTagHeat(
    val name: String,
    val color: String,
    val count: Int,
    val upCount: Int,
    val averagePercent: Double,
)
