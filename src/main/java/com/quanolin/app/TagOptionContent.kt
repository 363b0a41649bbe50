/*
 * Draws one tag row inside a button's row. It shows the tag's chip, which also calls onSelect with
 * that tag, then an 8dp gap, then a weighted spacer that takes the leftover width so the chip
 * stays at the start.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TagOptionContent(
    private val tag: WatchlistTag,
    private val onSelect: (WatchlistTag?) -> Unit
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        with(scope) {
            val onTagItemClick = { onSelect(tag) }
            TagChip(
                tag = tag,
                text = tag.name,
                onClick = onTagItemClick
            )
            Spacer(Modifier.width(8.dp))
            Spacer(Modifier.weight(1f))
        }
    }
}
