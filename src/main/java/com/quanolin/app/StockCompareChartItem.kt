/*
 * Adapts NormalizedComparisonChart into a callable lazy-list item. invoke ignores its
 * LazyItemScope and forwards the stored items and charts unchanged.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class StockCompareChartItem(
    private val items: List<StockComparisonItem>,
    private val charts: Map<String, StockChart>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        NormalizedComparisonChart(items, charts)
    }
}
