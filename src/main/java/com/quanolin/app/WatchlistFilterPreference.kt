/*
 * Holds optional watchlist filter criteria, where a null bound or an empty board set leaves that
 * criterion unset.
 */
package com.quanolin.app

data class WatchlistFilterPreference(
    val boards: Set<String> = emptySet(),
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val minPercent: Double? = null,
    val maxPercent: Double? = null,
    val minAmount: Double? = null,
    val minTurnover: Double? = null,
    val minAmplitude: Double? = null,
    val minMarketCapital: Double? = null
) {
    /**
     * True when at least one criterion is set, so a default instance is inactive, while one with
     * only maxPrice = 10.0 is active.
     */
    val isActive: Boolean
        get() = boards.isNotEmpty() ||
            minPrice != null ||
            maxPrice != null ||
            minPercent != null ||
            maxPercent != null ||
            minAmount != null ||
            minTurnover != null ||
            minAmplitude != null ||
            minMarketCapital != null
}
