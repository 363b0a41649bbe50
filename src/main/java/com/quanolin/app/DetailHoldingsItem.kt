/*
 * Draws one row of the holdings grid, where each inner list is a row. Its holdings share the width
 * with 6 dp gaps, and tapping one opens its stock.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class DetailHoldingsItem(
    private val items: List<List<Holding>>,
    private val onOpenStock: (String, String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val rowItems = items[index]
        val fillMaxWidth = Modifier.fillMaxWidth()
        Row(fillMaxWidth, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for (holding in rowItems) {
                // Equal weights split the row evenly, so two holdings get half the width each.
                val element = Modifier.weight(1f)
                // Keyed on the callback and the holding, so the same click action survives
                // recomposition until either changes.
                val onClick = remember(onOpenStock, holding) { OpenHoldingAction(onOpenStock, holding) }
                HoldingRow(holding, element, onClick)
            }
            // A lone holding still takes only half the row
            if (rowItems.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
