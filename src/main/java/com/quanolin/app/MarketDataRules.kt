/*
 * Groups Long settings, named in milliseconds, by market and by request kind (quote, kline,
 * intraday, depth) into one immutable data class with defaults.
 */
package com.quanolin.app

/**
 * Some defaults read earlier parameters, so passing only quoteHkMs = 3_000L to the constructor
 * gives quoteHkBySymbolMs and quoteHkBatchMs 3_000L too; copy(quoteHkMs = 3_000L) keeps their old
 * values.
 */
data class MarketDataRules(
    val quoteCnMs: Long = 1_000L,
    val quoteHkMs: Long = 6_000L,
    val quoteUsMs: Long = 6_000L,
    val quoteOtherMs: Long = 6_000L,
    val quoteCnBySymbolMs: Long = quoteCnMs,
    val quoteCnUniverseMs: Long = 1_000L,
    val quoteCnBatchMs: Long = 500L,
    val quoteHkBySymbolMs: Long = quoteHkMs,
    val quoteHkBatchMs: Long = quoteHkMs,
    val watchlistHkCacheMs: Long = 60_000L,
    val quoteUsBySymbolMs: Long = quoteUsMs,
    val quoteUsBatchMs: Long = quoteUsMs,
    val watchlistUsCacheMs: Long = 60_000L,
    val quoteOtherBySymbolMs: Long = quoteOtherMs,
    val quoteOtherBatchMs: Long = quoteOtherMs,
    val dailyKlineBySymbolMs: Long = 500L,
    val dailyKlineBatchMs: Long = 1_000L,
    val minuteKlineBySymbolMs: Long = 1_000L,
    val minuteKlineBatchMs: Long = 2_000L,
    val intradayBySymbolMs: Long = 2_000L,
    val depthBySymbolMs: Long = 1_000L,
    val depthBatchMs: Long = 2_000L,
)
