package com.quanolin.app

import java.time.Instant

const val CUBE_DETAIL_REFRESH_MS = 60_000L

fun shouldContinueCubeDetailPolling(
    holdings: List<Holding>,
    now: Instant,
): Boolean {
    // Falls back to the SH000001 index when no holding has a symbol.
    val stockSymbols = holdings
        .map { it.stockSymbol }
        .filter { it.isNotBlank() }
        .distinct()
        .ifEmpty { listOf("SH000001") }
    // Polling continues while any distinct symbol, or the index fallback, is inside its realtime
    // window.
    return stockSymbols.any { symbol ->
        isRealtimeRefreshWindowAt(symbol, now)
    }
}
