/*
 * Holds one quote snapshot as flat fields (prices, volume, valuation ratios, market and trading
 * status strings) plus cachedAtMs, a Long millisecond timestamp kept alongside the quote data.
 */
package com.quanolin.app

/**
 * Only updatedAt may be null, and equality compares every field, cachedAtMs included.
 */
data class CachedQuoteEntity(
    val symbol: String,
    val name: String,
    val exchange: String,
    val current: Double,
    val change: Double,
    val percent: Double,
    val open: Double,
    val high: Double,
    val low: Double,
    val lastClose: Double,
    val volume: Double,
    val amount: Double,
    val turnoverRate: Double,
    val peTtm: Double,
    val peDynamic: Double,
    val peStatic: Double,
    val marketCapital: Double,
    val amplitude: Double,
    val assetType: String,
    val tradingStatus: String,
    val marketStatus: String,
    val updatedAt: String?,
    val cachedAtMs: Long
)
