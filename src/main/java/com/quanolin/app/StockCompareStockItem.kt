/*
 * Renders one comparison stock as a lazy-list card and passes onOpenStock through to
 * ComparisonStockCard unchanged.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class StockCompareStockItem(
    private val item: StockComparisonItem,
    private val index: Int,
    private val onOpenStock: (String) -> Unit,
) {
    @Composable
    operator fun invoke(lazyItem: LazyItemScope) {
        // Colors cycle by position: with four AppCompareColors, index 5 takes color 1. This needs
        // a non-empty AppCompareColors list.
        ComparisonStockCard(item, AppCompareColors[index % AppCompareColors.size], onOpenStock)
    }
}
