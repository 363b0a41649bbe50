/*
 * Renders a side-by-side comparison table of stocks inside a card. It shows a title row, then a
 * header row with one colored dot and name per stock, then seven metric rows. Each metric row
 * receives the full item list plus a lambda that turns one StockComparisonItem into its cell text.
 * The private text helpers supply those lambdas, reading either the item's change percentages or
 * fields of its quote. Dot colors come from AppCompareColors by list position, the same formula
 * the trend chart uses, so a stock at a given index gets the same color in both views.
 */
package com.quanolin.app

import androidx.compose.foundation.background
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Holds the items in display order, and list position decides both the column a stock occupies and
 * its color.
 */
internal class ComparisonMatrixContent(
    private val items: List<StockComparisonItem>,
) {
    /**
     * The header, the name row and every metric row read the same items list, so column i in each
     * row always belongs to item i.
     */
    @Composable
    operator fun invoke(
        card: ColumnScope,
    ) {
        // The test tag lets UI tests find the whole table by the name "compare-matrix".
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .testTag("compare-matrix"),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f lets the title block take all width left over after the trailing
                // label, which pushes that label to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "核心数据对比",
                        color = TextPrimary,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = "同一口径横向查看，点击下方股票可进入详情",
                        color = TextMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Text(
                    text = "可靠行情",
                    color = BrandPrimary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A fixed 52dp lead-in, so the item columns share only the width that remains
                // after it.
                Spacer(modifier = Modifier.width(52.dp))
                // Each item column has weight 1f, so n items split the remaining width equally;
                // with 3 items each column gets one third.
                items.forEachIndexed { index, item ->
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The color index wraps by modulo: with 4 colors, item index 5 uses color
                        // 1.
                        Box(
                            modifier =
                                Modifier
                                    .size(7.dp)
                                    .background(
                                        AppCompareColors[index % AppCompareColors.size],
                                        RoundedCornerShape(AppCompactCornerRadius),
                                    ),
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        // Blank names fall back to the symbol.
                        val name = item.instrument.name.ifBlank { item.instrument.symbol }
                        // The cell is narrow, so long names are capped at two centered lines.
                        Text(
                            text = name,
                            color = TextPrimary,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            // trendMetric is true only for the day, month and year rows, the three that show
            // signed change percentages.
            ComparisonMetricRow(
                title = "最新价",
                symbol = "price",
                items = items,
                trendMetric = false,
            ) { priceText(it) }
            ComparisonMetricRow(
                title = "今日",
                symbol = "day",
                items = items,
                trendMetric = true,
            ) { dayChangeText(it) }
            ComparisonMetricRow(
                title = "近1月",
                symbol = "month",
                items = items,
                trendMetric = true,
            ) { monthChangeText(it) }
            ComparisonMetricRow(
                title = "近1年",
                symbol = "year",
                items = items,
                trendMetric = true,
            ) { yearChangeText(it) }
            ComparisonMetricRow(
                title = "换手",
                symbol = "turnover",
                items = items,
                trendMetric = false,
            ) { turnoverText(it) }
            ComparisonMetricRow(
                title = "振幅",
                symbol = "amplitude",
                items = items,
                trendMetric = false,
            ) { amplitudeText(it) }
            ComparisonMetricRow(
                title = "市值",
                symbol = "market-cap",
                items = items,
                trendMetric = false,
            ) { marketCapText(it) }
        }
    }

    /**
     * formatPrice is also reused by the turnover and amplitude cells below.
     */
    private fun priceText(item: StockComparisonItem): String = formatPrice(item.quote.current)

    /**
     * The percent sign is appended here, so formatSigned supplies only the number.
     */
    private fun dayChangeText(item: StockComparisonItem): String = "${formatSigned(item.dayChangePercent)}%"

    private fun monthChangeText(item: StockComparisonItem): String = "${formatSigned(item.monthChangePercent)}%"

    private fun yearChangeText(item: StockComparisonItem): String = "${formatSigned(item.yearChangePercent)}%"

    /**
     * Turnover and amplitude format their number with formatPrice and add the percent sign here.
     */
    private fun turnoverText(item: StockComparisonItem): String = "${formatPrice(item.quote.turnoverRate)}%"

    private fun amplitudeText(item: StockComparisonItem): String = "${formatPrice(item.quote.amplitude)}%"

    /**
     * Unlike the other cells, the market cap formatter also receives the instrument symbol.
     */
    private fun marketCapText(item: StockComparisonItem): String =
        formatMarketCapital(
            item.quote.marketCapital, symbol = item.instrument.symbol,
        )
}
