package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * One-minute points in one trading session of the symbol's market, counting the opening minute:
 * 242 for A shares, 331 for Hong Kong and 391 for US equities.
 */
internal fun chartSessionPointCount(symbol: String): Int {
    val normalized = normalizeStockSymbol(symbol)
    return when {
        normalized.startsWith("HK") -> 331
        isUsEquitySymbol(normalized) -> 391
        else -> 242
    }
}

/**
 * Index of the point under a horizontal position given as a 0..1 fraction of the chart width, or
 * -1 without points. Intraday charts spread the whole session over the width, so a fraction past
 * the last point of an unfinished session picks the last point.
 */
internal fun chartNearestPointIndex(period: String, points: List<StockChartPoint>, fraction: Float, symbol: String): Int {
    if (points.isEmpty()) return -1
    val slots = if (period == "minute") maxOf(chartSessionPointCount(symbol), points.size) else points.size
    return (fraction * (slots - 1)).roundToInt().coerceIn(0, points.size - 1)
}

/**
 * Maps a price to a y coordinate: minPrice sits on mainBottom and minPrice + range chartHeight
 * above it. A range of zero or less puts every price on mainBottom.
 */
internal fun xueqiuStyleChartPriceY(mainBottom: Float, minPrice: Double, range: Double, chartHeight: Float, price: Double): Float {
    if (range <= 0.0) return mainBottom
    return mainBottom - ((price - minPrice) / range * chartHeight).toFloat()
}

/**
 * Short type label shown after the symbol in the detail header.
 */
internal fun instrumentTypeLabel(stock: WatchStock?, symbol: String): String = when (stock?.assetType) {
    "index" -> "指数"
    "future", "futures" -> "期货"
    "etf", "fund" -> "基金"
    else -> boardLabel(symbol).ifBlank { "股票" }
}

/**
 * Market label and quote time of the stock, whichever are known, separated by a space.
 */
internal fun marketTimeText(stock: WatchStock?): String =
    listOf(displayMarketLabel(stock), formatDateTime(stock?.updatedAt))
        .filter { it.isNotBlank() }
        .joinToString(" ")
        .ifBlank { "--" }

/**
 * Header metrics in rows of four: the day's prices, then trading activity, then valuation.
 */
internal fun stockHeaderMetricRows(stock: WatchStock?, symbol: String, textColor: Color): List<List<StockHeaderMetricSpec>> {
    if (stock == null) return emptyList()
    val metrics = listOf(
        StockHeaderMetricSpec("今开", formatPriceMetric(stock.open), quoteColor(stock.open - stock.lastClose, textColor)),
        StockHeaderMetricSpec("最高", formatPriceMetric(stock.high), quoteColor(stock.high - stock.lastClose, textColor)),
        StockHeaderMetricSpec("最低", formatPriceMetric(stock.low), quoteColor(stock.low - stock.lastClose, textColor)),
        StockHeaderMetricSpec("昨收", formatPriceMetric(stock.lastClose), textColor),
        StockHeaderMetricSpec("成交量", formatShareVolume(stock.volume), textColor),
        StockHeaderMetricSpec("成交额", formatTradingAmount(stock.amount, symbol), textColor),
        StockHeaderMetricSpec("换手", formatPercentMetric(stock.turnoverRate), textColor),
        StockHeaderMetricSpec("振幅", formatPercentMetric(stock.amplitude), textColor),
        StockHeaderMetricSpec("市盈TTM", formatPriceMetric(stock.peTtm), textColor),
        StockHeaderMetricSpec("市值", formatMarketCapital(stock.marketCapital, symbol), textColor),
    )
    return metrics.chunked(4)
}

@Composable
internal fun StockHeaderMetric(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(label, color = TextMuted, maxLines = 1, style = AppMarketMetaStyle)
        Text(value, color = color, maxLines = 1, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Price with its change and percent; without a reliable price both show "--".
 */
@Composable
internal fun StockPriceAndChange(
    hasReliablePrice: Boolean,
    current: Double,
    change: Double,
    percent: Double,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Row(modifier, verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            if (hasReliablePrice) formatPrice(current) else "--",
            color = if (hasReliablePrice) color else TextMuted,
            modifier = Modifier.testTag("stock-detail-price"),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            if (hasReliablePrice) "${formatSigned(change)}  ${formatSigned(percent)}%" else "--",
            color = if (hasReliablePrice) color else TextMuted,
            modifier = Modifier.padding(bottom = 3.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Alert icon; once alerts exist their count is shown next to it.
 */
@Composable
internal fun StockAlertButton(alertCount: Int, onOpenAlerts: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TechIconButton(
            glyph = TechGlyph.Alert,
            contentDescription = "价格提醒",
            onClick = onOpenAlerts,
            selected = alertCount > 0,
            size = 32.dp,
            testTag = "stock-alert-button",
        )
        if (alertCount > 0) {
            Text(alertCount.toString(), color = BrandPrimary, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Latest values above the chart: price against the previous close for intraday periods, moving
 * averages for K-line periods, and the status while there are no points.
 */
@Composable
internal fun ChartIndicatorRow(
    points: List<StockChartPoint>,
    showsStyleAction: Boolean,
    status: String,
    previousClose: Double,
) {
    val indicators = if (points.isEmpty()) {
        emptyList()
    } else if (showsStyleAction) {
        val last = points.last().close
        listOf(
            ChartMovingAverageIndicator("最新", last, quoteColor(if (previousClose > 0.0) last - previousClose else 0.0, TextPrimary)),
            ChartMovingAverageIndicator("均价", points.map { it.close }.average(), ChartGold),
        )
    } else {
        listOf(5 to ChartGold, 10 to ChartBlue, 20 to ChartMagenta)
            .filter { (days, _) -> points.size >= days }
            .map { (days, color) -> ChartMovingAverageIndicator("MA$days", points.takeLast(days).map { it.close }.average(), color) }
    }
    Row(
        Modifier.fillMaxWidth().height(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (indicators.isEmpty()) {
            Text(status, color = TextMuted, maxLines = 1, style = AppChartCaptionStyle)
        }
        indicators.forEach { indicator ->
            Text("${indicator.label} ${formatPrice(indicator.value)}", color = indicator.color, maxLines = 1, style = AppChartCaptionStyle)
        }
    }
}

/**
 * Five ask levels above five bid levels; without levels the status is shown instead.
 */
@Composable
internal fun InlineOrderBookPanel(orderBook: OrderBook?, modifier: Modifier = Modifier, status: String) {
    Column(modifier.testTag("stock-order-book"), verticalArrangement = Arrangement.spacedBy(1.dp)) {
        val levels = orderBook?.levels.orEmpty()
        if (levels.isEmpty()) {
            Text(status, color = TextMuted, style = AppChartCaptionStyle)
        } else {
            levels.reversed().forEachIndexed { index, level ->
                OrderBookLine("卖${levels.size - index}", level.askPrice, level.askVolume, ChartFallGreen)
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(ChartGrid))
            levels.forEachIndexed { index, level ->
                OrderBookLine("买${index + 1}", level.bidPrice, level.bidVolume, ChartRiseRed)
            }
        }
    }
}

@Composable
private fun OrderBookLine(label: String, price: Double, volume: Double, color: Color) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = TextMuted, modifier = Modifier.width(26.dp), style = AppChartCaptionStyle)
        Text(formatPrice(price), color = color, modifier = Modifier.weight(1f), style = AppChartCaptionStyle)
        Text(formatVolume(volume), color = TextPrimary, textAlign = TextAlign.End, style = AppChartCaptionStyle)
    }
}

/**
 * One metric row of the comparison matrix: the title in the fixed 52dp column, then one
 * equal-width cell per item. Trend metrics are coloured by their sign.
 */
@Composable
internal fun ComparisonMetricRow(
    title: String,
    symbol: String,
    items: List<StockComparisonItem>,
    trendMetric: Boolean,
    value: (StockComparisonItem) -> String,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 4.dp).testTag("compare-metric-$symbol"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = TextMuted, modifier = Modifier.width(52.dp), style = MaterialTheme.typography.labelSmall)
        items.forEach { item ->
            val text = value(item)
            Text(
                text,
                color = if (trendMetric) quoteColor(text.removeSuffix("%").toDoubleOrNull() ?: 0.0, TextPrimary) else TextPrimary,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * One compared stock with its legend colour; a click opens it by symbol.
 */
@Composable
internal fun ComparisonStockCard(item: StockComparisonItem, color: Color, onOpenStock: (String) -> Unit) {
    Card(
        onClick = { onOpenStock(item.instrument.symbol) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppValueCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(8.dp).clip(RoundedCornerShape(AppCompactCornerRadius)).background(color))
            Spacer(Modifier.width(6.dp))
            Column(Modifier.weight(1f)) {
                Text(item.instrument.name.ifBlank { item.instrument.symbol }, color = TextPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1, style = MaterialTheme.typography.bodySmall)
                Text(item.instrument.symbol, color = TextMuted, style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatPrice(item.quote.current), color = TextPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
                Text("${formatSigned(item.quote.percent)}%", color = quoteColor(item.quote.percent, TextMuted), style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * Holdings as one stacked weight bar plus a legend of the largest four; the rest count as one
 * share. Nothing is drawn without holdings.
 */
@Composable
internal fun CubeAllocationSummary(holdings: List<Holding>) {
    val weighted = holdings.filter { it.weight > 0.0 }.sortedByDescending { it.weight }
    if (weighted.isEmpty()) return
    val shown = weighted.take(4)
    val otherWeight = weighted.drop(4).sumOf { it.weight }
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("持仓分布", color = TextPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
        Row(Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(AppIndicatorCornerRadius)).background(ChartGrid)) {
            shown.forEachIndexed { index, holding ->
                Box(Modifier.weight(holding.weight.toFloat()).height(8.dp).background(AppCompareColors[index % AppCompareColors.size]))
            }
            if (otherWeight > 0.0) Box(Modifier.weight(otherWeight.toFloat()).height(8.dp).background(DisabledTrack))
        }
        shown.forEachIndexed { index, holding ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(6.dp).clip(RoundedCornerShape(AppCompactCornerRadius)).background(AppCompareColors[index % AppCompareColors.size]))
                Spacer(Modifier.width(4.dp))
                Text(holding.stockName.ifBlank { holding.stockSymbol }, color = TextMuted, modifier = Modifier.weight(1f), maxLines = 1, style = MaterialTheme.typography.labelSmall)
                Text("${formatPrice(holding.weight)}%", color = TextPrimary, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
