/*
 * Renders the sortable column header of a watchlist, a clickable chip for tag suggestions, and
 * small helpers for custom ordering, per-group sort preferences and compact market badges. The
 * header keeps no state of its own: the caller passes the current sort field, direction and
 * reorder flag, and gets back every click through onSort, onRestore or onToggleReorder. The badge
 * color is derived from the badge label, which is in turn derived from boardLabel, so the three
 * lookups form one chain.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Each sort header gets its own WatchlistSortField together with the shared onSort, so one
 * callback serves all four columns and learns which column was tapped from the field it receives.
 * The header does not change the sort itself, so the caller must feed the new selectedField and
 * ascending back in for the header to update.
 */
@Composable
fun WatchlistColumnHeader(
    selectedField: WatchlistSortField,
    ascending: Boolean,
    onSort: (WatchlistSortField) -> Unit,
    onRestore: () -> Unit,
    reorderMode: Boolean = false,
    onToggleReorder: () -> Unit = {}
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(34.dp)
                .padding(horizontal = WatchlistContentHorizontalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The identity and tag columns share the leftover width. Price and percent keep fixed
            // widths separated by WatchlistColumnGap.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .testTag("watch-header-identity"),
                    contentAlignment = Alignment.CenterStart
                ) {
                    SortHeaderText(
                        text = "股票",
                        field = WatchlistSortField.Name,
                        selectedField = selectedField,
                        ascending = ascending,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Start,
                        onClick = onSort
                    )
                    // Under any sort other than Custom, the trailing button only restores the
                    // order. The reorder toggle exists only under Custom, so reorder mode can be
                    // entered only while the custom order is shown.
                    if (selectedField != WatchlistSortField.Custom) {
                        // The button shares the Box with the full-width title and is aligned to
                        // its end, so it is drawn on top of the title's right side rather than
                        // taking space beside it.
                        TextButton(
                            onClick = onRestore,
                            modifier = Modifier.align(Alignment.CenterEnd),
                            contentPadding = PaddingValues(horizontal = 2.dp)
                        ) {
                            Text("还原")
                        }
                    } else {
                        TextButton(
                            onClick = onToggleReorder,
                            modifier = Modifier.align(Alignment.CenterEnd),
                            contentPadding = PaddingValues(horizontal = 2.dp)
                        ) {
                            // The label follows reorderMode, so the same button reads as the entry
                            // into reordering and as the way out of it.
                            Text(if (reorderMode) "完成" else "排序")
                        }
                    }
                }
                // This 4dp gap and the fixed tag width both come out of the weighted row, so the
                // identity box gets what is left after both.
                Spacer(modifier = Modifier.width(4.dp))
                Box(
                    modifier = Modifier
                        .width(WatchlistInlineTagWidth)
                        .fillMaxHeight()
                        .testTag("watch-header-tag"),
                    contentAlignment = Alignment.Center
                ) {
                    SortHeaderText(
                        text = "标签",
                        field = WatchlistSortField.Tag,
                        selectedField = selectedField,
                        ascending = ascending,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        onClick = onSort
                    )
                }
            }
            Spacer(modifier = Modifier.width(WatchlistColumnGap))
            SortHeaderWithArrows(
                text = "最新价",
                field = WatchlistSortField.Price,
                selectedField = selectedField,
                ascending = ascending,
                modifier = Modifier
                    .width(WatchlistPriceColumnWidth)
                    .testTag("watch-header-price"),
                onClick = onSort
            )
            Spacer(modifier = Modifier.width(WatchlistColumnGap))
            SortHeaderWithArrows(
                text = "涨跌幅",
                field = WatchlistSortField.Percent,
                selectedField = selectedField,
                ascending = ascending,
                modifier = Modifier
                    .width(WatchlistPercentColumnWidth)
                    .testTag("watch-header-percent"),
                onClick = onSort
            )
        }
    }
}

/**
 * The modifier order matters: clip comes before background and clickable, so the fill and the
 * touch ripple follow the rounded corners. Clickable comes before padding, so the padding is part
 * of the tap area. The whole suggestion object is passed to onSelect, not just its name.
 */
@Composable
fun TagSuggestionChoice(suggestion: WatchlistTagSuggestion, onSelect: (WatchlistTagSuggestion) -> Unit) {
    Box(
        modifier = Modifier
            .heightIn(min = 32.dp)
            .clip(RoundedCornerShape(AppValueCornerRadius))
            .background(BlueSurfaceSelected)
            .clickable { onSelect(suggestion) }
            .padding(horizontal = 10.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        // The name is limited to one ellipsized line, so a long name cannot make the chip taller
        // than its single-line height.
        Text(
            text = suggestion.name,
            color = BrandStrong,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

// Maps each normalized symbol to its position in the custom order.
fun buildWatchlistCustomOrderIndex(customOrder: List<String>): Map<String, Int> {
    // Size is only a capacity hint. Since put overwrites, two entries that normalize to the same
    // key keep the later index; entries at positions 0 and 2 end up mapped to 2. An empty list
    // gives an empty map.
    return buildMap(customOrder.size) {
        customOrder.forEachIndexed { index, symbol ->
            put(normalizeStockSymbol(symbol), index)
        }
    }
}

fun defaultWatchlistSortPreference(
    preferences: Map<String, WatchlistSortPreference>,
    group: String
): WatchlistSortPreference {
    // A missing group returns a freshly built default and does not store it in preferences, so
    // each lookup of an absent group creates a new instance.
    return preferences[group] ?: WatchlistSortPreference()
}

fun compactMarketLabel(symbol: String): String {
    // Any boardLabel result not listed here, including an unrecognized board, collapses to "其".
    return when (boardLabel(symbol)) {
        "沪市" -> "沪"
        "深市" -> "深"
        "港股" -> "港"
        "美股" -> "美"
        "创业板" -> "创"
        "北交所" -> "京"
        "科创板" -> "科"
        else -> "其"
    }
}

/**
 * The fallback defaults to the muted day-palette text color, and callers can pass a different
 * color for other palettes.
 */
fun compactMarketColor(symbol: String, fallback: Color = DayNeutralPalette.textMuted): Color {
    // This matches on the strings returned by compactMarketLabel, so any label renamed there must
    // be renamed here too. "其" and any unmatched label use the fallback color. Only "港" gets
    // BrandStrong.
    return when (compactMarketLabel(symbol)) {
        "港" -> BrandStrong
        "美" -> BrandPrimary
        "创", "沪", "深", "京", "科" -> BrandPrimary
        else -> fallback
    }
}
