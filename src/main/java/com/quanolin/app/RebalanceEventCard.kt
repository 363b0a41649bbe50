/*
 * Lays out the body of one rebalance event card. It shows a muted timestamp first. Then it shows
 * either up to six trade rows with a count of the rest, or a note when the event carries no trade
 * details.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class RebalanceEventCard(
    private val event: RebalanceEvent,
    private val onOpenStock: (String, String) -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val horizontalPadding = 10.dp
        val verticalPadding = 7.dp
        val baseModifier = Modifier
        val modifier = baseModifier.padding(horizontal = horizontalPadding, vertical = verticalPadding)
        Column(modifier) {
            val happenedAt = formatDateTime(event.happenedAt)
            val textMuted = TextMuted
            Text(happenedAt, color = textMuted, style = MaterialTheme.typography.labelMedium)
            // Each branch shows its own content, so switching between details and the note
            // replaces the subtree.
            if (!event.details.isEmpty()) {
                Spacer(baseModifier.height(5.dp))
                // Only the first six trades get rows; any further ones are summarized by the count
                // text below.
                for (trade in event.details.take(6)) {
                    // Remembered per callback and trade, so each row keeps its click action across
                    // recompositions.
                    val onClick = remember(onOpenStock, trade) { OpenTradeAction(onOpenStock, trade) }
                    RebalanceTradeRow(trade, onClick)
                }
                if (event.details.size > 6) {
                    // Shows how many trades were left out: nine trades render six rows and a text
                    // counting 9 - 6 = 3 more adjustments.
                    Text(
                        "还有 " + (event.details.size - 6) + " 项调整",
                        color = TextMuted, style = MaterialTheme.typography.labelMedium
                    )
                }
            } else {
                Spacer(baseModifier.height(8.dp))
                // Tells the user that the trade details for this rebalance have not arrived yet
                // and will be filled in by a later refresh.
                Text(
                    "雪球暂未返回这次调仓的具体买卖明细，雪屋会在后续刷新时继续补全。",
                    color = TextMuted, style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
