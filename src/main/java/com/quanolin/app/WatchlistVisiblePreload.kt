/*
 * After a short pause, maps a list of symbols to the currently visible stocks and hands them to
 * the latest preloader.
 */
package com.quanolin.app

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

private suspend fun loadVisiblePreload(
    list: List<String>,
    latestVisibleStocks: State<List<WatchStock>>,
    latestVisiblePreloader: State<suspend (List<WatchStock>) -> Unit>
) {
    // Empty input returns at once, so neither the delay nor the preload runs.
    if (list.isEmpty()) return
    delay(120)
    // Both states are read after the 120 ms pause, so values that changed during the wait are
    // used.
    val stocksBySymbol = latestVisibleStocks.value.associateBy { normalizeStockSymbol(it.symbol) }
    // Symbols with no match among the normalized keys are dropped, and the matches keep the order
    // of the input list.
    val stocks = list.mapNotNull { symbol -> stocksBySymbol[symbol] }
    latestVisiblePreloader.value(stocks)
}
