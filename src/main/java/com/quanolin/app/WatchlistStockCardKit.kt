/*
 * Provides stateless building blocks for stock cards, detail sections and sheet footers. Every
 * label, colour and callback comes from parameters, and slot lambdas let callers fill in the
 * variable parts. The larger pieces compose the smaller ones: the footer places the secondary and
 * primary buttons defined here side by side. It relies on both buttons taking a modifier so it can
 * give them equal weights.
 */
package com.quanolin.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Stock action card: a header with title and subtitle followed by the title-end and header-end
 * slots, then the footer content and a row of footer actions. Emphasis draws the accent border.
 */
@Composable
internal fun SwipeActionCard(
    title: String,
    subtitle: String,
    emphasis: Boolean,
    accentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    titleEndContent: @Composable () -> Unit = {},
    headerEndContent: @Composable () -> Unit = {},
    footerContent: @Composable () -> Unit = {},
    footerActions: @Composable RowScope.() -> Unit = {},
) {
    // Passing onClick to Card makes the whole surface tappable. The zero elevation leaves the 1dp
    // border as the card's only edge.
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        border = BorderStroke(1.dp, if (emphasis) accentColor else BorderLight),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the title and subtitle shrink first, so the two end slots keep
                // their measured widths at the right of the header.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        title,
                        color = if (emphasis) accentColor else TextPrimary,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // With no overflow argument, an over-long subtitle is clipped rather than
                    // ending in an ellipsis like the title.
                    Text(subtitle, color = TextMuted, maxLines = 1, style = AppMarketMetaStyle)
                }
                // Both end slots default to empty lambdas, so a card without them shows only the
                // title column in its header.
                titleEndContent()
                headerEndContent()
            }
            footerContent()
            // footerActions runs in RowScope, so callers can weight their action buttons, for
            // example two buttons at Modifier.weight(1f) to split the row evenly.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), content = footerActions)
        }
    }
}

/** Status, value and trailing slots side by side, vertically centred. */
@Composable
internal fun DashboardMetricRow(
    statusContent: @Composable () -> Unit,
    valueContent: @Composable () -> Unit,
    trailingContent: @Composable () -> Unit,
) {
    // The row has no width modifier and no weights, so each slot takes its natural width and the
    // row wraps its content.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        statusContent()
        valueContent()
        trailingContent()
    }
}

/** Target price and tag names of a stock card; no tags or no quote show "--". */
@Composable
internal fun DetailQuoteDetails(quote: WatchStockPresentation?, targetPrice: String, tagNames: List<String>) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        // A blank target price shows "--" instead of an empty stat.
        SmallStat("目标价", targetPrice.ifBlank { "--" }, Modifier.weight(1f))
        // Names are joined with "、", so ["A", "B"] shows "A、B". An empty list joins to "", which
        // falls back to quote.tagLabel, or to "--" when quote is null.
        SmallStat("标签", tagNames.joinToString("、").ifBlank { quote?.tagLabel ?: "--" }, Modifier.weight(1f))
    }
}

@Composable
internal fun DetailActionPrimary(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(AppControlCornerRadius),
        colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
    ) {
        // One line with the default clip overflow keeps the button height fixed for long labels.
        Text(label, maxLines = 1)
    }
}

@Composable
internal fun DetailActionSecondary(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The outlined style and brand-coloured label pair it visually with the filled primary button.
    OutlinedButton(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(AppControlCornerRadius)) {
        Text(label, maxLines = 1, color = BrandPrimary)
    }
}

/** A card block headed by a section title, with the content below it. */
@Composable
internal fun DetailSectionCard(
    title: String,
    subtitle: String,
    content: @Composable () -> Unit,
) {
    // The title is emitted before the content, inside the same CardBlock.
    CardBlock {
        SectionTitle(title, subtitle)
        content()
    }
}

/** Footer of a dialog or sheet: the secondary action, then the primary one, at equal width. */
@Composable
internal fun BottomSheetActionFooter(
    secondaryLabel: String,
    onSecondaryClick: () -> Unit,
    primaryLabel: String,
    onPrimaryClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The modifier goes to the Row, while each button gets weight 1f. After the 10dp gap, the two
    // buttons split the remaining width equally, whatever their label lengths.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        DetailActionSecondary(label = secondaryLabel, onClick = onSecondaryClick, modifier = Modifier.weight(1f))
        DetailActionPrimary(label = primaryLabel, onClick = onPrimaryClick, modifier = Modifier.weight(1f))
    }
}
