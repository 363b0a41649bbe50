/*
 * Summarizes frame timings from a watchlist scroll, all times in microseconds.
 */
package com.quanolin.app

data class WatchlistScrollFrameStats(
    val frameCount: Int,
    val jankyFrameCount: Int,
    val frameBudgetMicros: Long,
    val p95Micros: Long,
    val maxMicros: Long,
    val durationMicros: Long,
) {
    /**
     * Returns 0.0 when there are no frames; for example, 3 janky of 60 gives 5.0.
     */
    val jankyPercent: Double
        get() = if (frameCount == 0) 0.0 else jankyFrameCount * 100.0 / frameCount
}
