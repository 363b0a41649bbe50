/*
 * Builds one clickable search-result card from a MarketInstrument. The selected flag picks both
 * the fill and the border colour. A market badge derived from the raw symbol sits on the left,
 * followed by a weighted text column and, in compare mode only, a check box. The card is the only
 * element that handles taps, so the check box just mirrors the selected state passed in.
 */
package com.quanolin.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * One search result: name over symbol and exchange. In compare mode a check box shows whether the
 * instrument is picked; a tap always goes to onClick.
 */
@Composable
internal fun MarketSearchResultRow(
    instrument: MarketInstrument,
    compareMode: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Only the test tag uses this normalized form; the badge and the visible texts below read
    // instrument.symbol as given.
    val symbol = normalizeStockSymbol(instrument.symbol)
    // clickable sits on the same full-width modifier as the test tag, so the whole card is one tap
    // target.
    Card(
        modifier = Modifier.fillMaxWidth().testTag("search-result-$symbol").clickable(onClick = onClick),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = if (selected) BlueSurfaceSelected else CardWhite),
        border = BorderStroke(1.dp, if (selected) BrandPrimary else BorderLight),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CompactMarketBadge(compactMarketLabel(instrument.symbol), compactMarketColor(instrument.symbol))
            // Weight 1f gives the texts the width left over after the badge and the optional check
            // box, so a long name is cut with an ellipsis instead of pushing the check box out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    instrument.name.ifBlank { instrument.symbol },
                    color = TextPrimary,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Blank parts are dropped before joining, so a blank exchange shows just "ABC"
                // rather than "ABC · ".
                Text(
                    listOf(instrument.symbol, instrument.exchange).filter { it.isNotBlank() }.joinToString(" · "),
                    color = TextMuted,
                    maxLines = 1,
                    style = AppMarketMetaStyle,
                )
            }
            if (compareMode) {
                // A null onCheckedChange makes the box display-only, so selection can change only
                // through onClick and must come back in through selected.
                Checkbox(checked = selected, onCheckedChange = null)
            }
        }
    }
}
