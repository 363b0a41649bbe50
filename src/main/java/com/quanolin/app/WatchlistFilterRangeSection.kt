/*
 * Edits price bounds and percent-change bounds as two FilterRangeRow entries. Each of the four
 * bounds is kept as raw text in its own MutableState that the caller owns. Every change handler
 * writes the typed text straight back into its matching state.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class WatchlistFilterRangeSection(
    private val minPrice: MutableState<String>,
    private val maxPrice: MutableState<String>,
    private val minPercent: MutableState<String>,
    private val maxPercent: MutableState<String>,
) {
    @Composable
    operator fun invoke(section: ColumnScope) {
        with(section) {
            // Each handler is remembered with its own state as the key, so the min and max
            // callbacks stay stable independently of each other.
            FilterRangeRow(
                title = "价格",
                valueKey = "price",
                minValue = minPrice.value,
                maxValue = maxPrice.value,
                onMinValueChange = remember(minPrice) { { minPrice.value = it } },
                onMaxValueChange = remember(maxPrice) { { maxPrice.value = it } },
            )
            FilterRangeRow(
                title = "涨跌幅 %",
                valueKey = "percent",
                minValue = minPercent.value,
                maxValue = maxPercent.value,
                onMinValueChange = remember(minPercent) { { minPercent.value = it } },
                onMaxValueChange = remember(maxPercent) { { maxPercent.value = it } },
            )
        }
    }
}
