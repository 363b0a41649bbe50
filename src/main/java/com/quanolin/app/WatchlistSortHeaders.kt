/*
 * Renders the watchlist column headers used to choose a sort field and the identity cell of a
 * stock row, with its name, market badge, symbol and tag chip. Both header composables compare
 * their own field with the selected one and pass only their own field to onClick. The caller keeps
 * the sort state and decides whether a tap changes the field or flips the direction. The identity
 * cell holds no state: it shows its inputs and forwards tag-menu requests through onOpenTagMenu.
 */
package com.quanolin.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Header as a single text label: the selected column gets an arrow appended and the brand colour,
 * while other columns stay muted. For example, text "Price" with this field selected and ascending
 * false shows "Price↓".
 */
@Composable
fun SortHeaderText(
    text: String,
    field: WatchlistSortField,
    selectedField: WatchlistSortField,
    ascending: Boolean,
    modifier: Modifier,
    textAlign: TextAlign,
    onClick: (WatchlistSortField) -> Unit,
) {
    val selected = field == selectedField
    // Clip comes before clickable so the press ripple stays inside the rounded shape. Padding
    // comes after clickable, so the padded area is part of the touch target.
    Text(
        text = if (selected) text + if (ascending) "↑" else "↓" else text,
        modifier = modifier
            .clip(RoundedCornerShape(AppCompactCornerRadius))
            .clickable { onClick(field) }
            .padding(horizontal = 2.dp, vertical = 4.dp),
        color = if (selected) BrandPrimary else TextMuted,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
        textAlign = textAlign,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Header variant that always shows both arrows. Only the arrow for the current direction is
 * highlighted, and both stay dim when this column is not selected. fillMaxHeight stretches the tap
 * target to the full header height.
 */
@Composable
internal fun SortHeaderWithArrows(
    text: String,
    field: WatchlistSortField,
    selectedField: WatchlistSortField,
    ascending: Boolean,
    modifier: Modifier,
    onClick: (WatchlistSortField) -> Unit,
) {
    val selected = field == selectedField
    Row(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(AppCompactCornerRadius))
            .clickable { onClick(field) },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text,
            color = if (selected) BrandPrimary else TextMuted,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
        // Up and down arrows overlap slightly to form a compact sort indicator.
        Column(modifier = Modifier.width(12.dp), verticalArrangement = Arrangement.spacedBy((-7).dp)) {
            // Lit only when this column is selected and ascending. Otherwise it is drawn at 45%
            // alpha of the muted colour.
            TechGlyphIcon(
                TechGlyph.MoveUp,
                contentDescription = null,
                color = if (selected && ascending) BrandPrimary else TextMuted.copy(alpha = 0.45f),
                modifier = Modifier.size(12.dp),
            )
            // Mirror of the up arrow: lit only when selected and descending.
            TechGlyphIcon(
                TechGlyph.MoveDown,
                contentDescription = null,
                color = if (selected && !ascending) BrandPrimary else TextMuted.copy(alpha = 0.45f),
                modifier = Modifier.size(12.dp),
            )
        }
    }
}

@Composable
internal fun StockIdentityColumns(
    code: String,
    name: String,
    tag: WatchlistTag?,
    localizedName: String,
    market: String,
    marketColor: Color,
    showDragHandle: Boolean,
    onOpenTagMenu: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // When true, the handle glyph and a 4dp gap take width from the left, and the weighted
        // text column below shrinks to make room.
        if (showDragHandle) {
            TechGlyphIcon(
                TechGlyph.Manage,
                contentDescription = "拖动排序",
                color = BrandPrimary,
                modifier = Modifier.size(24.dp),
            )
            Spacer(Modifier.width(4.dp))
        }
        // weight(1f) gives this column whatever width the handle and tag chip leave, so long names
        // ellipsize instead of pushing the chip out of the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .testTag("watch-identity-" + normalizeStockSymbol(code)),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // Falls back to the symbol when no name is known.
            val fallbackTitle = if (name.isBlank()) code else name
            Text(
                fallbackTitle,
                modifier = Modifier.fillMaxWidth(),
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = WatchlistStockNameStyle,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CompactMarketBadge(market, marketColor)
                // Fills the space beside the badge and cuts long symbols to one ellipsized line.
                Text(
                    code,
                    modifier = Modifier.weight(1f),
                    color = TextMuted,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = WatchlistStockMetaStyle,
                )
            }
        }
        Spacer(Modifier.width(4.dp))

        // Receives the nullable tag and the menu callback unchanged. This row adds no click
        // handling of its own.
        TagChip(
            tag,
            Modifier.testTag("watch-tag-" + normalizeStockSymbol(code)),
            localizedName,
            onOpenTagMenu,
        )
    }
}
