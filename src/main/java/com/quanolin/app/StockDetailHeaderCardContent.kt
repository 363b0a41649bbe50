/*
 * Draws the stock detail header card. StockDetailHeader works out the price, colour and metric
 * rows from a WatchStock that may be null, then passes them to a private ColumnScope content
 * composable. That composable lays out a title row, a price row, a market-time and status row, and
 * a grid of metric rows. A LaunchedEffect keyed on the stock passes the stock and an
 * always-current render callback to observeStockInfoRendered. When the stock is null, the numbers
 * fall back to 0.0 and the title falls back to the symbol.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Receives only values StockDetailHeader has already worked out, so it only does layout.
 * metricColumns should be at least the size of the longest row in metricRows; a longer row gets a
 * negative repeat count, which runs zero times, so that row simply gets no padding.
 */
@Composable
private fun ColumnScope.StockDetailHeaderCardContent(
    metricRows: List<List<StockHeaderMetricSpec>>,
    onBack: () -> Unit,
    stock: WatchStock?,
    symbol: String,
    freshness: DataFreshness,
    alertCount: Int,
    onOpenAlerts: () -> Unit,
    hasReliablePrice: Boolean,
    current: Double,
    percent: Double,
    color: Color,
    status: String,
    metricColumns: Int,
) {
    Column(
        Modifier.padding(
            horizontal = 10.dp,
            vertical = 6.dp,
        ),
    ) {
        // In the title row, the back button, spacers, freshness dot and alert button take their
        // width first. The name (weight 1) and the symbol label (weight 1.35) split what is left,
        // so the name gets about 1/2.35, roughly 43%, of the remaining width.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TechIconButton(glyph = TechGlyph.Back, contentDescription = "返回", onClick = onBack, size = 32.dp)
            Spacer(Modifier.width(2.dp))
            // Name shrinks its font down to 11sp instead of wrapping
            BasicText(
                text = stock?.name?.takeIf(String::isNotBlank) ?: symbol,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium.copy(
                    color = TextPrimary,
                    fontWeight = FontWeight.SemiBold,
                ),
                softWrap = false,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 11.sp,
                    maxFontSize = MaterialTheme.typography.titleMedium.fontSize,
                ),
            )
            Spacer(Modifier.width(6.dp))
            // A 5 dp dot clipped to the pill corner radius and filled with the colour
            // freshnessColor returns for the current freshness.
            Box(
                Modifier
                    .size(5.dp)
                    .clip(RoundedCornerShape(AppPillCornerRadius))
                    .background(freshnessColor(freshness)),
            )
            Spacer(Modifier.width(4.dp))
            // Symbol and instrument-type label, aligned to the end so it sits next to the alert
            // button. Like the name, it stays on one line and steps its font down when space is
            // short, here as far as 8sp.
            BasicText(
                text = "$symbol · ${instrumentTypeLabel(stock, symbol)}",
                modifier = Modifier.weight(1.35f),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = TextMuted,
                    textAlign = TextAlign.End,
                ),
                softWrap = false,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 8.sp,
                    maxFontSize = MaterialTheme.typography.labelSmall.fontSize,
                ),
            )
            StockAlertButton(alertCount, onOpenAlerts)
        }
        Spacer(Modifier.height(2.dp))
        // A null stock gives a change of 0.0, so StockPriceAndChange always receives numbers, with
        // hasReliablePrice passed alongside them.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
            StockPriceAndChange(
                hasReliablePrice = hasReliablePrice,
                current = current,
                change = stock?.change ?: 0.0,
                percent = percent,
                color = color,
                modifier = Modifier.weight(1f)
            )
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Text(
                text = marketTimeText(stock),
                color = TextMuted,
                maxLines = 1,
                style = AppMarketMetaStyle
            )
            Spacer(Modifier.width(8.dp))
            // Status takes the width left after the market time and may wrap to two lines, while
            // the market time stays on one.
            Text(
                text = status,
                color = TextMuted,
                modifier = Modifier.weight(1f),
                maxLines = 2,
                style = AppMarketMetaStyle
            )
        }
        Spacer(Modifier.height(3.dp))
        // The spacer goes only before rows after the first, so N rows get N−1 gaps of 2 dp.
        metricRows.forEachIndexed { index, metrics ->
            if (index > 0) Spacer(Modifier.height(2.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Every cell and every padding spacer has weight 1. With metricColumns = 4, a row
                // of 3 metrics plus 1 spacer gives each cell a quarter of the width, the same as a
                // full row.
                metrics.forEach { metric ->
                    StockHeaderMetric(
                        label = metric.label,
                        value = metric.value,
                        color = metric.color,
                        modifier = Modifier.weight(1f)
                    )
                }
                // Pad short rows so cells line up across rows
                repeat(metricColumns - metrics.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * The header card of the stock detail page. onRendered receives the stock once a displayable
 * quote has been drawn.
 */
@Composable
internal fun StockDetailHeader(
    stock: WatchStock?,
    symbol: String,
    status: String,
    freshness: DataFreshness,
    alertCount: Int,
    onOpenAlerts: () -> Unit,
    onBack: () -> Unit,
    onRendered: (WatchStock) -> Unit,
) {
    // The effect restarts only when stock changes. rememberUpdatedState lets it call the newest
    // onRendered from the caller rather than the one captured when it started.
    val latestOnInfoRendered = rememberUpdatedState(onRendered)
    LaunchedEffect(stock) { observeStockInfoRendered(stock, latestOnInfoRendered) }
    val hasReliablePrice = isDisplayableQuote(stock)
    val textColor = TextPrimary
    // textColor is used both for the metric rows and as the neutral colour passed to quoteColor.
    val metricRows = stockHeaderMetricRows(stock, symbol, textColor)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
    ) {
        // metricColumns is the size of the longest row, or 0 when there are no rows; for example,
        // rows of sizes 4 and 3 give 4.
        StockDetailHeaderCardContent(
            metricRows = metricRows,
            onBack = onBack,
            stock = stock,
            symbol = symbol,
            freshness = freshness,
            alertCount = alertCount,
            onOpenAlerts = onOpenAlerts,
            hasReliablePrice = hasReliablePrice,
            current = stock?.current ?: 0.0,
            percent = stock?.percent ?: 0.0,
            color = quoteColor(stock?.change ?: 0.0, textColor),
            status = status,
            metricColumns = metricRows.maxOfOrNull { it.size } ?: 0,
        )
    }
}
