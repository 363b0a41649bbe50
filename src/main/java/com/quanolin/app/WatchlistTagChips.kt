/*
 * Renders watchlist tag controls: a horizontally scrolling filter row of tag chips with counts,
 * and a picker card for assigning a tag, choosing a suggestion or typing a new name. None of these
 * composables stores the current selection; the caller passes it in and receives changes through
 * the callbacks, so it must feed the new value back for the highlight to move. TagHeatRow keeps
 * only its expand flag locally, and TagPickerRow keeps only the text being typed. TagChoice is the
 * single-tag chip the picker builds its list from.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * A null tag makes this the "no tag" chip; a click always reports the chip's own tag, so clicking
 * an already selected chip reports it again rather than clearing it.
 */
@Composable
fun TagChoice(text: String, tag: WatchlistTag?, selected: Boolean, onSelect: (WatchlistTag?) -> Unit) {
    val shape = RoundedCornerShape(AppValueCornerRadius)
    // The same three-way choice drives the background below: selected wins first, then a real tag,
    // then the null "no tag" chip.
    val textColor = if (selected) Color.White else if (tag != null) BrandStrong else TextMuted
    Box(
        modifier = Modifier
            .heightIn(min = 34.dp)
            .clip(shape)
            .background(
                if (selected) BrandPrimary else if (tag != null) BlueSurfaceSelected else NeutralSurfaceMuted
            )
            .clickable(onClick = { onSelect(tag) })
            .padding(horizontal = 12.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
private fun TagHeatAllChip(selected: Boolean, count: Int, onClick: () -> Unit) {
    // The count comes from the caller; TagHeatRow passes the sum over every item, including items
    // hidden while the row is collapsed.
    CompactTagFilterChip(text = "全部 $count", selected = selected, onClick = onClick)
}

@Composable
fun TagHeatChip(item: WatchlistTagHeat, selected: Boolean, onClick: () -> Unit) {
    CompactTagFilterChip(
        text = item.name + " " + item.count,
        selected = selected,
        onClick = onClick
    )
}

@Composable
fun TagHeatRow(items: List<WatchlistTagHeat>, selectedName: String?, onSelect: (String?) -> Unit) {
    // Held with remember, so the flag survives recomposition but goes back to collapsed when this
    // row leaves the composition.
    var expanded by remember { mutableStateOf(false) }
    // Only the first four tags are shown until the row is expanded
    val visibleItems = if (expanded) items else items.take(4)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("watch-tag-filter")
            .background(CardWhite),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 36.dp)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The all chip is selected exactly when no name is selected, and clicking it reports
            // null to clear the filter.
            TagHeatAllChip(
                selected = selectedName == null,
                count = items.sumOf { it.count },
                onClick = { onSelect(null) }
            )
            visibleItems.forEach { item ->
                TagHeatChip(
                    item = item,
                    selected = item.name == selectedName,
                    onClick = {
                        onSelect(if (item.name == selectedName) null else item.name)
                    }
                )
            }
            // The toggle appears only with more than four items; collapsed, its label shows the
            // hidden count, e.g. 7 items gives 3.
            if (items.size > 4) {
                CompactTagFilterChip(
                    text = if (expanded) "收起" else "更多 ${items.size - 4}",
                    selected = false,
                    onClick = { expanded = !expanded }
                )
            }
        }
    }
}

@Composable
fun TagPickerRow(
    tags: List<WatchlistTag>,
    suggestions: List<WatchlistTagSuggestion>,
    tag: WatchlistTag?,
    onSelect: (WatchlistTag?) -> Unit,
    onSelectSuggestion: (WatchlistTagSuggestion) -> Unit,
    onCreateCustom: (String) -> Unit
) {
    var customName by remember { mutableStateOf("") }
    // Both filtered lists are recomputed only when their input list changes, by remember's key
    // comparison, not on every recomposition.
    val activeTags = remember(tags) { activeWatchlistTags(tags) }
    val activeSuggestions = remember(suggestions) { activeWatchlistTagSuggestions(suggestions) }
    CardBlock {
        SectionTitle(title = "标签")
        SuggestedTagsGrid(
            suggestions = activeSuggestions,
            onSelect = { suggestion ->
                onSelectSuggestion(suggestion)
            }
        )
        // When no active tags remain, this whole block is skipped, including the "no tag" chip.
        if (activeTags.isNotEmpty()) {
            Text(
                text = "我的标签",
                color = TextMuted,
                style = MaterialTheme.typography.labelMedium
            )
            FlowRow(modifier = Modifier.fillMaxWidth()) {
                TagChoice("无", null, tag == null) { onSelect(null) }
                activeTags.forEach { item ->
                    TagChoice(
                        text = item.name,
                        tag = item,
                        selected = tag?.id == item.id,
                        onSelect = onSelect
                    )
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // customName lives only in this composable and is handed to onCreateCustom exactly as
            // typed when the button is pressed; nothing here trims or clears it.
            TextField(
                value = customName,
                singleLine = true,
                modifier = Modifier.weight(1f),
                onValueChange = { customName = it },
                label = { Text("新标签") }
            )
            Button(onClick = { onCreateCustom(customName) }) { Text("添加") }
        }
    }
}
