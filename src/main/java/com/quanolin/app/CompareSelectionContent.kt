/*
 * Renders a panel for choosing stocks to compare: a heading with the count, then clear and start
 * buttons, then either a hint or a sideways-scrolling row of removable chips. Each item is a pair
 * of symbol and display name. The panel only reads the list and reports clicks through onClear,
 * onStart and onRemove, so the caller owns the selection and must supply a new list for changes to
 * show.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class CompareSelectionContent(
    private val selectedItems: List<Pair<String, String>>,
    private val onClear: () -> Unit,
    private val onStart: () -> Unit,
    private val onRemove: (String) -> Unit
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        // Counted once per composition and shared by the counter text and the start button's
        // enabled check.
        val selectedCount = selectedItems.size
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "\u9009\u62e9\u5bf9\u6bd4\u80a1\u7968",
                        color = TextPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall
                    )
                    // The denominator 4 is fixed text and matches the top of the start button's
                    // enabled range; the count is inserted as is.
                    Text(
                        "已选 " + selectedCount + "/4，选择 2 至 4 只开始对比",
                        color = TextMuted,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // By their weights of 1 and 2, clear takes a third of the row and start two thirds.
            // Start is enabled for counts 2, 3 and 4, so 1 or 5 selected items leave it disabled.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Clearing is disabled when nothing is selected.
                TextButton(
                    onClick = onClear,
                    modifier = Modifier.weight(1f),
                    enabled = selectedItems.isNotEmpty(),
                    content = research_5cf
                )
                // Comparison needs between 2 and 4 selected stocks
                Button(
                    onClick = onStart,
                    modifier = Modifier
                        .weight(2f)
                        .height(36.dp)
                        .testTag("compare-start"),
                    enabled = 2 <= selectedCount && selectedCount < 5,
                    colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                    content = research_6cf
                )
            }
            // With no selection, a hint replaces the chip row, so no remove buttons exist.
            if (selectedItems.isEmpty()) {
                Text(
                    "\u5148\u4ece\u4e0b\u65b9\u81ea\u9009\u80a1\u6216\u641c\u7d22\u7ed3\u679c\u4e2d\u9009\u62e9\u80a1\u7968",
                    color = TextMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                // Chips scroll sideways instead of wrapping, which keeps the panel one chip-row
                // tall whatever the count.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Chips follow list order; the pair's first value is used as the symbol and
                    // the second as the display name.
                    selectedItems.forEach { pairItem ->
                        val symbolValue = pairItem.first
                        val nameValue = pairItem.second
                        Row(
                            modifier = Modifier
                                .background(BlueSurface, RoundedCornerShape(AppValueCornerRadius))
                                .padding(start = 8.dp, top = 3.dp, end = 2.dp, bottom = 3.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                             // A name that is empty or only whitespace falls back to the symbol.
                             Text(
                                 if (nameValue.isBlank()) symbolValue else nameValue,
                                 color = BrandPrimary,
                                 maxLines = 1,
                                 style = MaterialTheme.typography.labelMedium
                             )
                             // The accessibility description reuses the same label as the visible
                             // text, so spoken and shown names agree.
                             val temp = "\u79fb\u9664" + (if (nameValue.isBlank()) symbolValue else nameValue)
                             // Removal is keyed by symbol, not name, so two items sharing a symbol
                             // pass the same value to onRemove.
                             val onRemoveClick = { onRemove(symbolValue) }
                             TechIconButton(
                                 glyph = TechGlyph.Clear,
                                 contentDescription = temp,
                                 onClick = onRemoveClick,
                                 size = 26.dp
                             )
                        }
                    }
                }
            }
        }
    }
}
