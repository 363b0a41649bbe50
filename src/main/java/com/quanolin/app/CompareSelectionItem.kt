/*
 * Shows the compare-selection panel. It pairs each chosen symbol with its stock name and offers
 * remove, clear and open actions, each of which rewrites the shared compareSymbols set.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** List item showing the symbols picked for comparison, labelled with their stock names. */
internal class CompareSelectionItem(
    private val cleanStocks: List<WatchStock>,
    private val onOpenCompare: (List<String>) -> Unit,
    private val compareSymbols: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Keys are normalized to match the stored symbols. An unmatched symbol shows an empty
        // name, and for duplicate keys the last stock wins.
        val stockNames = cleanStocks.associate { normalizeStockSymbol(it.symbol) to it.name }
        CompareSelectionPanel(
            selected = compareSymbols.value.map { symbol -> symbol to (stockNames[symbol] ?: "") },
            onRemove = remember {
                { symbol: String ->
                    compareSymbols.value = compareSymbols.value - normalizeStockSymbol(symbol)
                }
            },
            onClear = remember {
                {
                    compareSymbols.value = emptySet()
                }
            },
            onOpen = remember(onOpenCompare) {
                {
                    // Keyed on onOpenCompare, so a new handler is picked up. The set is turned
                    // into a list at click time.
                    onOpenCompare(compareSymbols.value.toList())
                }
            },
        )
    }
}
