/*
 * Runs the visible-row preloader when watched symbols show up among the rows laid out in a lazy
 * list, but not in compare, batch or reorder mode. A LaunchedEffect keyed on the list state,
 * stocks and modes builds a set of symbols. A snapshotFlow then re-reads the layout, maps each
 * matching symbol to a stock in the latest list from State, and calls the preloader, which is also
 * read fresh from State.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
internal fun WatchlistVisibleStocksSync(
    visibleStocks: List<WatchStock>,
    compareMode: Boolean,
    batchMode: Boolean,
    reorderMode: Boolean,
    listState: LazyListState,
    latestVisibleStocks: State<List<WatchStock>>,
    latestVisiblePreloader: State<(() -> Unit)?>
) {
    LaunchedEffect(listState, visibleStocks, compareMode, batchMode, reorderMode) {
        // While any of the three modes is on, nothing is watched, and turning the mode off
        // restarts the effect.
        if (compareMode || batchMode || reorderMode) return@LaunchedEffect
        // Normalizing the symbols here and the row keys later lets both be compared in the same
        // form.
        val visibleSymbols = visibleStocks.asSequence().map { it.symbol.normalizeSymbol() }.toHashSet()
        snapshotFlow { listState.filterWatchedSymbols(visibleSymbols) }
            .distinctUntilChanged()
            .collectLatest { symbols ->
                val stocks = symbols.mapNotNull { symbol -> latestVisibleStocks.value.find { it.symbol.equals(symbol, ignoreCase = true) } }.distinctBy { it.symbol.normalizeSymbol() }
                // The preloader runs only if at least one symbol matches a current stock, and
                // since the list is empty during a scroll, it never runs then.
                if (stocks.isNotEmpty()) {
                    latestVisiblePreloader.value?.invoke()
                }
            }
    }
}

private fun String.normalizeSymbol(): String = normalizeStockSymbol(this)

// Symbols of the rows currently laid out, limited to the watched ones; empty while scrolling.
private fun LazyListState.filterWatchedSymbols(
    visibleSymbols: Set<String>
): List<String> {
    // Returning an empty list mid-scroll delays preloading until scrolling stops, and take(12)
    // caps the result at 12 symbols.
    if (isScrollInProgress) return emptyList()
    return layoutInfo.visibleItemsInfo
        .mapNotNull { item ->
            (item.key as? String)?.normalizeSymbol()
        }
        .filter(visibleSymbols::contains)
        .distinct()
        .take(12)
}
