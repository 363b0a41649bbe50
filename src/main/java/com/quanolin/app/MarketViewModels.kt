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
    // its note untouched.
    return if (nextPoints === chart.points) chart else chart.copy(note = "实时报价已同步到图表", points = nextPoints)
}

private fun chartMinuteKey(value: String): String {
    val date = chartDateKey(value)
    val minute = Regex("\\d{1,2}:\\d{2}").find(value)?.value.orEmpty()
    // With no time found, every value on one date gives the same key.
    return listOf(date, minute).joinToString(" ")
}
