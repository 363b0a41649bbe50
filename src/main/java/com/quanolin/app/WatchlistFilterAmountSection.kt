/*
 * Edits three minimum-threshold filters: amount, turnover and amplitude. Each is held as raw text
 * in a MutableState that the caller owns. Amount and turnover share one row at equal weight, and
 * amplitude takes a full-width line below them. Each field writes its text straight back into its
 * state, so any parsing happens wherever those states are read.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class WatchlistFilterAmountSection(
    private val minAmplitude: MutableState<String>,
    private val minAmountWan: MutableState<String>,
    private val minTurnover: MutableState<String>,
) {
    @Composable
    operator fun invoke(section: ColumnScope) {
        with(section) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each onValueChange lambda is remembered with its state object as the key. The
                // same callback instance therefore survives recompositions until a different state
                // object is passed in.
                CompactFilterField(
                    value = minAmountWan.value,
                    onValueChange = remember(minAmountWan) { { minAmountWan.value = it } },
                    label = "成交额最低（万元）",
                    modifier = Modifier.weight(1f),
                    testTag = "filter-min-amount",
                )
                CompactFilterField(
                    value = minTurnover.value,
                    onValueChange = remember(minTurnover) { { minTurnover.value = it } },
                    label = "换手率最低 %",
                    modifier = Modifier.weight(1f),
                    testTag = "filter-min-turnover",
                )
            }
            // Amplitude sits outside the Row, so it is laid out as the next child of the column
            // and spans the full width.
            CompactFilterField(
                value = minAmplitude.value,
                onValueChange = remember(minAmplitude) { { minAmplitude.value = it } },
                label = "振幅最低 %",
                modifier = Modifier.fillMaxWidth(),
                testTag = "filter-min-amplitude",
            )
        }
    }
}
