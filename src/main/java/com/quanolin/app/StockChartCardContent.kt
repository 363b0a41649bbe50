/*
 * Draws the stock detail chart card from top to bottom: a row of period tabs, a line showing data
 * freshness and status, an indicator row, and then the chart. In minute mode, when the stock
 * supports an order book, an inline order book panel sits beside the chart. StockChartCard packs
 * all its inputs into a StockChartCardContent and runs that object's ColumnScope.Content inside
 * the Card's column. The card holds no state of its own: the highlighted tab always follows the
 * period passed in, and taps are only reported through onPeriodChange.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Holds the card's inputs so that Content can be written as a ColumnScope extension, with these
 * fields and the caller's column scope both in reach.
 */
private class StockChartCardContent(
    private val chart: StockChart?,
    private val period: String,
    private val status: String,
    private val referenceStock: WatchStock?,
    private val referenceSymbol: String,
    private val reportChartRendered: () -> Unit,
    private val periods: List<Pair<String, String>>,
    private val onPeriodChange: (String) -> Unit,
    private val freshness: DataFreshness,
    private val orderBook: OrderBook?,
    private val orderBookStatus: String,
) {
    @Composable
    fun ColumnScope.Content() {
        val freshness = this@StockChartCardContent.freshness
        val orderBook = this@StockChartCardContent.orderBook
        val orderBookStatus = this@StockChartCardContent.orderBookStatus
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // Every tab gets weight 1f, so the tabs share the width equally; with four periods,
            // each tab takes a quarter of the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each pair is a value and a label. The value is the id that is compared with
                // period, passed to onPeriodChange and built into the test tag (for example
                // stock-chart-period-minute); the label is the text shown. If period matches no
                // value, no tab is highlighted.
                periods.forEach { (value, label) ->
                    TextButton(
                        onClick = { onPeriodChange(value) },
                        modifier = Modifier
                            .weight(1f)
                            .height(30.dp)
                            .semantics { selected = period == value }
                            .testTag("stock-chart-period-$value"),
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                label,
                                color = if (period == value) BrandPrimary else TextMuted,
                                fontWeight = if (period == value) FontWeight.Bold else FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // Only the selected tab draws the short underline bar beneath its
                            // label.
                            if (period == value) {
                                Box(
                                    Modifier
                                        .padding(top = 2.dp)
                                        .width(18.dp)
                                        .height(3.dp)
                                        .clip(RoundedCornerShape(AppIndicatorCornerRadius))
                                        .background(BrandPrimary)
                                )
                            }
                        }
                    }
                }
            }
            // This row has a fixed 18dp height. The 5dp dot takes its color from freshnessColor,
            // and the status text fills the rest of the width.
            Row(
                modifier = Modifier.fillMaxWidth().height(18.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // Freshness indicator dot
                Box(
                    Modifier
                        .size(5.dp)
                        .clip(RoundedCornerShape(AppPillCornerRadius))
                        .background(freshnessColor(freshness))
                )
                // Because softWrap is off and maxLines is 1, a long status stays on one line and
                // never makes the row taller.
                BasicText(
                    status,
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall.copy(color = TextMuted),
                    softWrap = false,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.height(3.dp))
            val chartValue = chart
            // A null chart, or one with no points, becomes an empty list, so the indicator row and
            // the chart still lay out with no data.
            val points = chartValue?.points.orEmpty()
            // The style action is shown only for the "minute" and "five_day" periods. With no
            // reference stock, the previous close is 0.0.
            ChartIndicatorRow(
                points = points,
                showsStyleAction = period in setOf("minute", "five_day"),
                status = status,
                previousClose = referenceStock?.lastClose ?: 0.0,
            )
            Spacer(Modifier.height(3.dp))
            // The split layout needs all three conditions. Inside the branch, referenceStock is
            // smart-cast to non-null, so lastClose is read without a fallback.
            if (period == "minute" && referenceStock != null && stockSupportsOrderBook(referenceStock)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The weights 1.6 and 0.9 split the width left after the 6dp gap. The chart
                    // gets 1.6/2.5, or 64%, and the order book gets 36%.
                    XueqiuStyleChart(
                        points = points,
                        period = period,
                        sourceMessage = chartValue?.message ?: status,
                        previousClose = referenceStock.lastClose,
                        symbol = referenceSymbol,
                        modifier = Modifier
                            .weight(1.6f)
                            .testTag("stock-chart-pane"),
                        onRendered = reportChartRendered,
                    )
                    InlineOrderBookPanel(orderBook, Modifier.weight(0.9f), orderBookStatus)
                }
            } else {
                // Every other case uses a full-width chart, with 0.0 as the previous close when
                // there is no reference stock.
                XueqiuStyleChart(
                    points = points,
                    period = period,
                    sourceMessage = chartValue?.message ?: status,
                    previousClose = referenceStock?.lastClose ?: 0.0,
                    symbol = referenceSymbol,
                    modifier = Modifier.fillMaxWidth(),
                    onRendered = reportChartRendered,
                )
            }
        }
    }
}

/**
 * The chart card of the stock detail page; onRendered receives the chart once it has been drawn.
 */
@Composable
internal fun StockChartCard(
    chart: StockChart?,
    status: String,
    freshness: DataFreshness,
    period: String,
    periods: List<Pair<String, String>>,
    onPeriodChange: (String) -> Unit,
    orderBook: OrderBook?,
    orderBookStatus: String,
    stock: WatchStock?,
    symbol: String,
    onRendered: (StockChart) -> Unit,
) {
    // Arguments are passed by position in the constructor's order, and stock and symbol become
    // referenceStock and referenceSymbol. The render callback captures chart, so onRendered fires
    // only when a chart exists; if chart is null, the call does nothing.
    val content = StockChartCardContent(
        chart, period, status, stock, symbol, { chart?.let(onRendered) }, periods, onPeriodChange,
        freshness, orderBook, orderBookStatus,
    )
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
    ) {
        // with makes content the dispatch receiver, while the Card's content lambda supplies the
        // ColumnScope extension receiver that Content needs.
        with(content) { Content() }
    }
}
