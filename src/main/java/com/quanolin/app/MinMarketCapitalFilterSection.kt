/*
 * Renders the minimum market capitalization field of the filter form by binding a
 * CompactFilterField to a shared string state that the caller owns.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class MinMarketCapitalFilterSection(
    private val minMarketCapitalYiDelegate: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        filterSectionCard: ColumnScope,
    ) {
        val minMarketCapitalYiValue = minMarketCapitalYiDelegate.value
        // Stores the text exactly as typed, including empty input, without parsing. The save
        // button later reads this same state.
        val onMinMarketCapitalYiValueChange = { value: String ->
            minMarketCapitalYiDelegate.value = value
        }
        CompactFilterField(
            minMarketCapitalYiValue,
            "市值最低（亿元）",
            onMinMarketCapitalYiValueChange,
            Modifier.fillMaxWidth(),
            "filter-min-market-cap",
        )
    }
}
