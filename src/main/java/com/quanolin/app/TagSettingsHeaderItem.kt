/*
 * Draws the header row of the tag settings list: a summary column with the tag count and a hint,
 * and a button that switches reorder mode on or off. The count and the mode are read from shared
 * MutableState, so the header recomposes when either changes. The button writes the mode back to
 * that same state.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private class TagSettingsHeaderItem(
    private val duplicateCount: Int,
    private val orderedTags: MutableState<List<WatchlistTag>>,
    private val reorderMode: MutableState<Boolean
>
) {
    @Composable
    operator fun invoke(
        item: androidx.compose.foundation.lazy.LazyItemScope
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                // The count is the size of the live ordered list, so it updates after adds and
                // deletes.
                Text(
                    text = "${orderedTags.value.size} 个标签",
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
                // With duplicateCount above zero, the subtitle says how many duplicates are
                // hidden. At zero, it shows a tip about long-pressing to reorder.
                Text(
                    text = if (duplicateCount > 0) "已隐藏 $duplicateCount 个重复标签" else "长按标签也可快速调整顺序",
                    color = TextMuted,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Because remember has no keys, one lambda is kept across recompositions. It still
            // toggles correctly because it reads reorderMode.value when clicked, not when created.
            val onToggleReorder = remember { { reorderMode.value = !reorderMode.value } }
            TextButton(onClick = onToggleReorder) {
                // The button label comes from the same reorderMode state, so it changes with each
                // toggle.
                TagSettingsReorderToggleLabel(reorderMode).invoke(this)
            }
        }
    }
}
