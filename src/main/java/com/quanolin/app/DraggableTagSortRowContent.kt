/*
 * Draws one row of the tag sort list: an optional drag glyph, the tag chip, the name with a status
 * line, optional move-up and move-down buttons, and a delete button. The move buttons call
 * onMoveAndCommit with this row's index and its neighbour's index.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class DraggableTagSortRowContent(
    private val reorderEnabled: Boolean,
    private val tag: WatchlistTag,
    private val index: Int,
    private val onMoveAndCommit: (Int, Int) -> Unit,
    private val totalCount: Int,
    private val onDelete: () -> Unit,
    private val highlighted: Boolean,
    private val stockCount: Int,
    private val dragging: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (reorderEnabled) {
                TechGlyphIcon(
                    TechGlyph.Manage,
                    contentDescription = "拖动排序",
                    color = TextMuted,
                    modifier = Modifier.size(20.dp),
                )
                Spacer(Modifier.width(6.dp))
            }
            // remember keeps one no-op lambda across recompositions, so TagChip gets the same
            // handler each time and tapping the chip does nothing.
            TagChip(tag = tag, onClick = remember { {} })
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column all the leftover width, which pushes the buttons to
            // the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(tag.name, fontWeight = FontWeight.SemiBold, color = TextPrimary)
                // Shows the stock count and a 1-based position; for example, index 2 reads 3.
                // While dragging or highlighted, it switches to the moving label in BrandPrimary.
                Text(
                    text = if (dragging.value || highlighted) "正在调整位置" else "$stockCount 只股票 · 排序 ${index + 1}",
                    color = if (dragging.value || highlighted) {
                        BrandPrimary
                    } else {
                        TextMuted
                    },
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            if (reorderEnabled) {
                // Keyed on index and onMoveAndCommit, so the lambda is rebuilt after the row moves
                // and does not act on a stale index.
                val moveUpCallback = remember(index, onMoveAndCommit) {
                    {
                        // The first row has nothing above it, so the click is ignored there as
                        // well, matching enabled = index > 0.
                        if (index > 0) {
                            onMoveAndCommit(index, index - 1)
                        }
                    }
                }
                TechIconButton(
                    glyph = TechGlyph.MoveUp,
                    contentDescription = "上移",
                    onClick = moveUpCallback,
                    size = 30.dp,
                    enabled = index > 0,
                )
            }
            if (reorderEnabled) {
                val moveDownCallback = remember(totalCount, index, onMoveAndCommit) {
                    {
                        // With totalCount 5, index 3 moves to 4 while index 4 does nothing; with
                        // totalCount 0, no index passes.
                        if (index >= 0 && index < totalCount - 1) {
                            onMoveAndCommit(index, index + 1)
                        }
                    }
                }
                TechIconButton(
                    glyph = TechGlyph.MoveDown,
                    contentDescription = "下移",
                    onClick = moveDownCallback,
                    size = 30.dp,
                    enabled = index < totalCount - 1,
                )
            }
            // Delete is shown whether or not reordering is enabled.
            TechIconButton(
                glyph = TechGlyph.Delete,
                contentDescription = "删除",
                onClick = onDelete,
                size = 30.dp,
            )
        }
    }
}
