package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Sort choices of the watchlist menu: one (code, label) pair per WatchlistSortField, the code
 * being the field's name and the label the column's Chinese name.
 */
object WatchlistSortState {
    object WatchlistSortUi {
        private val labels = mapOf(
            WatchlistSortField.Custom to "自定义",
            WatchlistSortField.Tag to "标签",
            WatchlistSortField.Name to "名称",
            WatchlistSortField.Price to "价格",
            WatchlistSortField.Percent to "涨跌幅",
        )
        val options: List<Pair<String, String>> = WatchlistSortField.entries.map { it.name to labels.getValue(it) }

        fun label(code: String): String = options.firstOrNull { it.first == code }?.second ?: code
    }
}

/**
 * A trigger with a drop-down menu under it. The trigger gets a toggle that opens or closes the
 * menu; tapping outside closes it.
 */
@Composable
fun AppMenuAnchor(
    triggerContent: @Composable (toggle: () -> Unit) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        triggerContent { expanded = !expanded }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }, content = content)
    }
}

@Composable
fun AppMenuItem(
    label: String,
    onClick: () -> Unit,
    trailingIcon: @Composable () -> Unit = {},
) {
    DropdownMenuItem(text = { Text(label) }, onClick = onClick, trailingIcon = trailingIcon)
}

/**
 * Header row with a leading slot, the title taking the remaining width, and a trailing slot.
 */
@Composable
fun ContextHeader(
    title: String,
    leading: @Composable () -> Unit = {},
    trailing: @Composable () -> Unit = {},
) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = AppCompactHeaderHeight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading()
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = TextPrimary,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium,
        )
        trailing()
    }
}

/** The suggested tags as wrapping choices; nothing is shown when there are none. */
@Composable
fun SuggestedTagsGrid(
    suggestions: List<WatchlistTagSuggestion>,
    onSelect: (WatchlistTagSuggestion) -> Unit,
) {
    if (suggestions.isEmpty()) return
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        suggestions.forEach { suggestion -> TagSuggestionChoice(suggestion, onSelect) }
    }
}
