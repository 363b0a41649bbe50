package com.quanolin.app

import kotlin.math.max

private const val REALTIME_STREAM_HEALTH_CHECK_MS = 5_000L
private const val REALTIME_STREAM_FALLBACK_GRACE_MS = 10_000L

fun realtimeStreamNeedsFallback(
    isStreamHealthy: Boolean,
    lastStreamMessageAt: Long,
    lastRealtimeRefreshAt: Long,
    nowMillis: Long,
    gracePeriodMillis: Long
): Boolean {
    if (!isStreamHealthy) return true
    val latestActivityAt = max(lastStreamMessageAt, lastRealtimeRefreshAt)
    // No recorded activity (both timestamps zero or below) forces fallback; otherwise, with a
    // grace of 10_000, last activity 1_000 and now 11_000, the difference reaches the grace and
    // fallback is needed.
    return latestActivityAt <= 0L || nowMillis - latestActivityAt >= gracePeriodMillis
}

fun updateChartWithQuote(chart: StockChart, quote: WatchStock): StockChart {
    if (!quote.quoteReliable || quote.current <= 0.0 || chart.points.isEmpty()) return chart
    val latest = chart.points.last()
    val quoteTime = quote.updatedAt?.takeIf { it.isNotBlank() } ?: latest.time
    // true when the quote still belongs to the last point's bucket, so that point is replaced
    val sameSession = when (chart.period) {
        "day" -> chartDateKey(latest.time) == chartDateKey(quoteTime)
        "minute", "five_day" -> chartMinuteKey(latest.time) == chartMinuteKey(quoteTime)
        else -> true
    }
    val open = if (sameSession) latest.open.takeIf { it > 0.0 } ?: quote.open.takeIf { it > 0.0 } ?: quote.current else quote.current
    // Quote high and low count only for day, week and month; intraday bars use current and open.
    val high = max(latest.high.takeIf { sameSession && it > 0.0 } ?: 0.0, max(quote.high.takeIf { chart.period in setOf("day", "week", "month") && it > 0.0 } ?: 0.0, max(quote.current, open))).takeIf { it > 0.0 } ?: quote.current
    val low = listOf(
        latest.low.takeIf { sameSession && it > 0.0 } ?: 0.0,
        quote.low.takeIf { chart.period in setOf("day", "week", "month") && it > 0.0 } ?: 0.0,
        quote.current,
        open
    ).filter { it > 0.0 }.minOrNull() ?: quote.current
    val volume = when {
        // Minute and five_day bars keep the existing volume.
        chart.period in setOf("minute", "five_day") -> latest.volume
        else -> quote.volume.takeIf { it > 0.0 } ?: latest.volume
    }
    val rawPoint = StockChartPoint(quoteTime, open, quote.current, high, low, volume)
    // Week and month always replace the last point, whatever sameSession says.
    val nextPoints = when (chart.period) {
        "minute" -> if (sameSession) chart.points.dropLast(1) + rawPoint else (chart.points + rawPoint).takeLast(242)
        "five_day" -> if (sameSession) chart.points.dropLast(1) + rawPoint else (chart.points + rawPoint).takeLast(fiveDayChartPointCapacity(quote.symbol))
        "day" -> if (sameSession) chart.points.dropLast(1) + rawPoint else (chart.points + rawPoint).takeLast(180)
        "week", "month" -> chart.points.dropLast(1) + rawPoint
        else -> chart.points
    }
    // The else branch returns the same list instance, so an unknown period leaves the chart and
    // its message untouched.
    return if (nextPoints === chart.points) chart else chart.copy(message = "实时报价已同步到图表", points = nextPoints)
}

private fun chartMinuteKey(value: String): String {
    val date = chartDateKey(value)
    val minute = Regex("\\d{1,2}:\\d{2}").find(value)?.value.orEmpty()
    // With no time found, every value on one date gives the same key.
    return listOf(date, minute).joinToString(" ")
}

// The calendar date part of a chart time ("2024-05-06 09:31" gives "2024-05-06"); a value with no
// date is its own key.
private fun chartDateKey(value: String): String =
    Regex("\\d{4}-\\d{1,2}-\\d{1,2}").find(value)?.value ?: value.trim()

// Five sessions of one-minute points for the symbol's market.
private fun fiveDayChartPointCapacity(symbol: String): Int = 5 * chartSessionPointCount(symbol)

/**
 * Quote fields come from the incoming stock; the name, exchange and asset type it leaves blank or
 * unknown, the price fields it leaves at zero, and the watchlist tag and sort order are kept from
 * the existing stock. Without an incoming stock the existing one stays.
 */
internal fun mergeWatchStock(existing: WatchStock, incoming: WatchStock?): WatchStock =
    incoming?.copy(
        name = incoming.name.takeUnless { it.isBlank() || it == incoming.symbol } ?: existing.name,
        exchange = incoming.exchange.ifBlank { existing.exchange },
        open = incoming.open.takeIf { it > 0.0 } ?: existing.open,
        high = incoming.high.takeIf { it > 0.0 } ?: existing.high,
        low = incoming.low.takeIf { it > 0.0 } ?: existing.low,
        lastClose = incoming.lastClose.takeIf { it > 0.0 } ?: existing.lastClose,
        marketCapital = incoming.marketCapital.takeIf { it > 0.0 } ?: existing.marketCapital,
        assetType = incoming.assetType.takeUnless { it.isBlank() || it == "unknown" } ?: existing.assetType,
        updatedAt = incoming.updatedAt ?: existing.updatedAt,
        tag = existing.tag,
        sortOrder = existing.sortOrder
    ) ?: existing

/**
 * The requested period when the stock offers it, otherwise the stock's default period.
 */
internal fun normalizedStockChartPeriod(stock: WatchStock, requested: String): String =
    requested.takeIf { period -> availableStockChartPeriods(stock).any { it.first == period } }
        ?: defaultStockChartPeriod(stock) ?: defaultStockChartPeriod(stock.symbol)

// Per-symbol quote interval of the symbol's market.
internal fun tickflowQuoteRefreshDelayMs(symbol: String, rules: MarketDataRules): Long {
    val normalized = normalizeStockSymbol(symbol)
    return when {
        Regex("(SH|SZ|BJ)\\d{6}").matches(normalized) -> rules.quoteCnBySymbolMs
        normalized.startsWith("HK") -> rules.quoteHkBySymbolMs
        isUsEquitySymbol(normalized) -> rules.quoteUsBySymbolMs
        else -> rules.quoteOtherBySymbolMs
    }
}

// Intraday charts follow the intraday interval, five-day charts the minute-kline one and the
// rest the daily-kline one.
internal fun tickflowChartRefreshDelayMs(symbol: String, period: String, rules: MarketDataRules): Long =
    when (period) {
        "minute" -> rules.intradayBySymbolMs
        "five_day" -> rules.minuteKlineBySymbolMs
        else -> rules.dailyKlineBySymbolMs
    }

internal fun tickflowOrderBookRefreshDelayMs(symbol: String, rules: MarketDataRules): Long = rules.depthBySymbolMs
