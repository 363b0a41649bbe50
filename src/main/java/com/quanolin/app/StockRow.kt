/*
 * Renders one watchlist stock row in Jetpack Compose, plus a clickable tag chip. StockRow picks
 * its quote colors from whether the quote is usable and from the sign of its percent change. It
 * takes its texts from a supplied presentation or builds one locally, then hands them to the
 * identity columns and to StockQuoteColumns. Test tags on the row and on both quote cells are
 * keyed by the normalized symbol, so UI tests can find a row by its symbol.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Emits the price and percent columns of a watchlist row at fixed widths,
 * each preceded by the column gap.
 */
@Composable
private fun StockQuoteColumns(
    symbol: String,
    priceText: String,
    percentText: String,
    priceColor: Color,
    percentColor: Color,
    textColor: Color
) {
    // Converts to raw pixels using the current density and font scale, since NativeQuoteText takes
    // a float size rather than an sp unit.
    val quoteTextSize = with(LocalDensity.current) { 14.sp.toPx() }
    val columnGap = WatchlistColumnGap
    Spacer(Modifier.width(columnGap))
    NativeQuoteText(
        priceText,
        priceColor,
        quoteTextSize,
        false,
        null,
        Modifier
            .width(WatchlistPriceColumnWidth)
            .height(28.dp)
            .testTag("watch-price-${normalizeStockSymbol(symbol)}")
    )
    Spacer(Modifier.width(columnGap))
    // Same call shape as the price cell, but passes true and the badge surface color, with the
    // caller's text color, where the price cell passes false and null.
    NativeQuoteText(
        percentText,
        textColor,
        quoteTextSize,
        true,
        percentColor,
        Modifier
            .width(WatchlistPercentColumnWidth)
            .height(28.dp)
            .testTag("watch-percent-${normalizeStockSymbol(symbol)}")
    )
}

/**
 * Draws one watchlist row: the identity columns, the quote columns and,
 * unless the row is rounded, a bottom divider.
 */
@Composable
fun StockRow(
    stock: WatchStock,
    modifier: Modifier = Modifier,
    presentation: WatchStockPresentation? = null,
    rounded: Boolean = false,
    onTagClick: () -> Unit,
    compact: Boolean = false
) {
    val muted = TextMuted
    // Computed here only when the caller passes no presentation.
    val style = presentation ?: remember(stock, muted) { watchStockPresentation(stock, muted) }
    // A quote counts as real only if it is flagged reliable and above zero. For example, a
    // reliable quote with current 0.0 still gets the muted colors at every step below, whatever
    // its percent.
    val hasRealQuote = stock.quoteReliable && stock.current > 0.0
    val priceColor = when {
        // Missing or placeholder quotes should not borrow rise/fall colors.
        !hasRealQuote -> TextMuted
        // For example, a real quote with percent -1.2 gets WatchlistFallText here,
        // WatchlistFallSurface as badge surface and WatchlistBadgeWhite as badge text.
        stock.percent > 0 -> WatchlistRiseText
        stock.percent < 0 -> WatchlistFallText
        else -> TextPrimary
    }
    // Unknown quote state and a flat percentage both use a neutral badge.
    val badgeSurface = when {
        !hasRealQuote || stock.percent == 0.0 -> NeutralSurfaceMuted
        stock.percent > 0 -> WatchlistRiseSurface
        else -> WatchlistFallSurface
    }
    // Uses the same condition as the neutral badge surface, so muted text always sits on the muted
    // surface and white text only on a rise or fall color.
    val badgeText = if (!hasRealQuote || stock.percent == 0.0) {
        TextMuted
    } else {
        WatchlistBadgeWhite
    }
    val rowShape = if (rounded) RoundedCornerShape(AppCornerRadius) else RectangleShape
    val rowModifier = if (rounded) {
        // Only rounded rows get an 8 dp shadow and a translucent brand border, both on the same
        // corner shape. Clip stays off, so the rounded look of the content comes from the
        // background below being painted with that shape.
        Modifier
            .graphicsLayer {
                shadowElevation = 8.dp.toPx()
                shape = rowShape
                clip = false
            }
            .border(1.dp, BrandPrimary.copy(alpha = 0.72f), rowShape)
    } else {
        Modifier
    }
    // rowModifier comes before the background in the chain, so the shadow layer and border enclose
    // the painted card.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(rowModifier)
            .retainedRenderLayer()
            .background(CardWhite, rowShape)
            .testTag("watch-stock-row-${normalizeStockSymbol(stock.symbol)}")
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = WatchlistContentHorizontalPadding, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the identity columns all the width left after the fixed-width quote
            // columns and their gaps.
            StockIdentityColumns(
                stock.symbol,
                stock.name,
                stock.tag,
                style.tagLabel,
                style.marketBadgeText,
                style.marketBadgeColor,
                compact,
                onTagClick,
                Modifier.weight(1f)
            )
            StockQuoteColumns(
                symbol = stock.symbol,
                priceText = style.priceText,
                percentText = style.percentText,
                priceColor = priceColor,
                percentColor = badgeSurface,
                textColor = badgeText
            )
        }
        // Flat rows are separated by a hairline divider inset by the content padding, so it lines
        // up with the row's text. Rounded rows rely on their border and shadow instead.
        if (!rounded) {
            val dividerInset = WatchlistContentHorizontalPadding
            HorizontalDivider(
                modifier = Modifier.padding(start = dividerInset),
                thickness = 0.5.dp,
                color = BorderLight
            )
        }
    }
}

/** A tag chip; without text it shows the trimmed tag name or a placeholder label. */
@Composable
fun TagChip(
    tag: WatchlistTag?,
    modifier: Modifier = Modifier,
    text: String = tag?.name?.trim()?.takeIf { it.isNotBlank() } ?: "未标",
    onClick: () -> Unit
) {
    // A null tag gets the muted look. A tag whose name trims to blank is still non-null, so it
    // keeps the selected colors while showing the placeholder label.
    val background = if (tag == null) {
        NeutralSurfaceMuted
    } else {
        BlueSurfaceSelected
    }
    // The fixed width and height keep every chip the same size, and long text is cut to one line
    // with an ellipsis.
    Box(
        modifier = modifier
            .width(WatchlistInlineTagWidth)
            .height(22.dp)
            .background(background, RectangleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (tag == null) {
                TextMuted
            } else {
                BrandStrong
            },
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
