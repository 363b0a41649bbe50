/*
 * Adapts ComparisonMatrix into a callable lazy-list item that renders the stored comparison items
 * and ignores its LazyItemScope.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class StockCompareMatrixItem(
    private val items: List<StockComparisonItem>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        ComparisonMatrix(items)
    }
}
