/*
 * Holds one immutable watchlist quote snapshot: price moves, trading volume, valuation ratios and
 * status strings, plus an optional watchlist tag and a sort position.
 */
package com.quanolin.app

/**
 * Callers must pass symbol, name, exchange, current, change, percent, volume, amount, marketStatus
 * and updatedAt; omitted numbers read as 0.0, and omitted statuses as "unknown".
 */
data class WatchStock(
    val symbol: String,
    val name: String,
    val exchange: String,
    val current: Double,
    val change: Double,
    val percent: Double,
    val open: Double = 0.0,
    val high: Double = 0.0,
    val low: Double = 0.0,
    val lastClose: Double = 0.0,
    val volume: Double,
    val amount: Double,
    val turnoverRate: Double = 0.0,
    val peTtm: Double = 0.0,
    val peDynamic: Double = 0.0,
    val peStatic: Double = 0.0,
    val marketCapital: Double = 0.0,
    val amplitude: Double = 0.0,
    val assetType: String = "unknown",
    val tradingStatus: String = "unknown",
    val marketStatus: String,
    val quoteReliable: Boolean = true,
    val updatedAt: String?,
    val tag: WatchlistTag? = null,
    val sortOrder: Int = 0
)
