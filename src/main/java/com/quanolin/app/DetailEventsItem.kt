/*
 * Draws one rebalance event of the detail list as a full-width, rounded, white card. It looks the
 * event up by index and passes it, with the stock-open callback, to RebalanceEventCard for the
 * body.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class DetailEventsItem(
    private val items: List<RebalanceEvent>,
    private val onOpenStock: (String, String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val event = items[index]
        val shape = RoundedCornerShape(AppValueCornerRadius)
        val colors = CardDefaults.cardColors(containerColor = CardWhite)
        Card(
            modifier = Modifier.fillMaxWidth(), shape = shape, colors = colors,
            content = { RebalanceEventCard(event, onOpenStock)(this) }
        )
    }
}
