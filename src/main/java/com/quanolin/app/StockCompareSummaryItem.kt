/*
 * Shows the comparison status and the freshness from uiState as an inline summary. Two metrics
 * count the items whose quote percent is above zero and below zero.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class StockCompareSummaryItem(
    private val status: String,
    private val uiState: State<StockCompareUiState>,
    private val items: List<StockComparisonItem>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading uiState.value during composition makes this item recompose when that state
        // changes.
        AppInlineSummary(status, uiState.value.freshness) {
            // Items at exactly zero percent are in neither count, so the two totals can add up to
            // less than items.size.
            AppInlineMetric("上涨", items.count { it.quote.percent > 0 }.toString())
            AppInlineMetric("下跌", items.count { it.quote.percent < 0 }.toString())
        }
    }
}
