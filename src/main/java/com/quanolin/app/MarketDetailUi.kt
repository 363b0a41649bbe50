package com.quanolin.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/** Candles shown at zoom 1 on K-line periods; zooming in shows fewer, zooming out more. */
private const val KLINE_BASE_VISIBLE_POINTS = 60

/**
 * The price chart of the detail page. Intraday periods (minute, five_day) draw the close line
 * against the previous close, the minute chart spread over the whole session; K-line periods
 * draw candles with MA5/10/20 and take pinch zoom and horizontal pan. Every period draws volume
 * bars underneath, and a tap or long press puts the crosshair on the nearest point. Without
 * points the source message is shown. onRendered runs once the points have been laid out.
 */
@Composable
internal fun XueqiuStyleChart(
    points: List<StockChartPoint>,
    period: String,
    sourceMessage: String,
    previousClose: Double,
    symbol: String,
    modifier: Modifier = Modifier,
    onRendered: () -> Unit = {},
) {
    val intraday = period == "minute" || period == "five_day"
    val drawablePoints = remember(points, period) {
        if (period == "five_day") lastFiveTradingDaysChartPoints(points) else points
    }
    val kLineZoom = remember(period, symbol) { mutableFloatStateOf(1f) }
    val kLinePanPx = remember(period, symbol) { mutableFloatStateOf(0f) }
    val crosshairIndex = remember(period, symbol) { mutableIntStateOf(-1) }
    val zoom by kLineZoom
    val panPx by kLinePanPx
    val visiblePoints = remember(drawablePoints, intraday, zoom, panPx) {
        if (intraday || drawablePoints.isEmpty()) {
            drawablePoints
        } else {
            // Pan is counted at 8 px per point, the same bound the gesture handler uses.
            val count = (KLINE_BASE_VISIBLE_POINTS / zoom).roundToInt().coerceIn(1, drawablePoints.size)
            val end = (drawablePoints.size - (panPx / 8f).toInt()).coerceIn(count, drawablePoints.size)
            drawablePoints.subList(end - count, end)
        }
    }
    val sessionMinutes = if (period == "minute") chartSessionPointCount(symbol) else 0
    val axisLabels = remember(
        ChartXAxisCacheKey(
            period,
            sessionMinutes,
            visiblePoints.size,
            visiblePoints.firstOrNull()?.time.orEmpty(),
            visiblePoints.lastOrNull()?.time.orEmpty(),
        )
    ) {
        chartXAxisLabels(period, visiblePoints)
    }
    val textMeasurer = rememberTextMeasurer()
    val mutedColor = TextMuted
    val primaryColor = TextPrimary
    val latestOnRendered = rememberUpdatedState(onRendered)
    // Reported after the next frame, once the new points have actually been drawn.
    LaunchedEffect(drawablePoints, period) {
        if (drawablePoints.isEmpty()) return@LaunchedEffect
        withFrameNanos { }
        latestOnRendered.value()
    }
    if (drawablePoints.isEmpty()) {
        Box(modifier.height(220.dp).testTag("stock-chart-empty"), contentAlignment = Alignment.Center) {
            Text(sourceMessage, color = TextMuted, style = AppChartCaptionStyle)
        }
        return
    }
    val crosshairModifier = Modifier.pointerInput(period, visiblePoints, symbol, block = CrosshairPointerHandler(period, visiblePoints, symbol, crosshairIndex))
    val gestureModifier = if (intraday) {
        Modifier
    } else {
        Modifier.pointerInput(drawablePoints, GesturePointerHandler(drawablePoints, kLineZoom, kLinePanPx, crosshairIndex))
    }
    Canvas(
        modifier
            .height(220.dp)
            .testTag("stock-chart-canvas")
            .then(gestureModifier)
            .then(crosshairModifier),
    ) {
        drawXueqiuStyleChart(
            visiblePoints,
            period,
            previousClose,
            symbol,
            crosshairIndex.intValue,
            axisLabels,
            textMeasurer,
            mutedColor,
            primaryColor,
        )
    }
}

/** First, middle and last time labels of the shown points. */
private fun chartXAxisLabels(period: String, points: List<StockChartPoint>): List<String> {
    if (points.isEmpty()) return emptyList()
    val shorten: (String) -> String = { time ->
        if (period == "minute") time.takeLast(5) else time.take(10)
    }
    return listOf(points.first(), points[points.size / 2], points.last()).map { shorten(it.time) }
}

private fun DrawScope.drawXueqiuStyleChart(
    points: List<StockChartPoint>,
    period: String,
    previousClose: Double,
    symbol: String,
    crosshairIndex: Int,
    axisLabels: List<String>,
    textMeasurer: TextMeasurer,
    mutedColor: Color,
    primaryColor: Color,
) {
    val intraday = period == "minute" || period == "five_day"
    val captionStyle = TextStyle(fontSize = 9.sp, color = mutedColor)
    val topPadding = 4f
    val mainBottom = size.height * 0.68f
    val volumeTop = size.height * 0.76f
    val volumeBottom = size.height - 14f
    val chartHeight = mainBottom - topPadding
    // Intraday charts keep the previous close inside the range so the zero line is visible.
    var minPrice = if (intraday) points.minOf { it.close } else points.minOf { it.low }
    var maxPrice = if (intraday) points.maxOf { it.close } else points.maxOf { it.high }
    if (intraday && previousClose > 0.0) {
        val spread = maxOf(maxPrice - previousClose, previousClose - minPrice)
        minPrice = previousClose - spread
        maxPrice = previousClose + spread
    }
    val range = maxPrice - minPrice
    val priceY = PriceYFunction8(mainBottom, minPrice, range, chartHeight)
    val slots = if (period == "minute") maxOf(chartSessionPointCount(symbol), points.size) else points.size
    val step = if (slots > 1) size.width / (slots - 1) else 0f
    val xOf: (Int) -> Float = { index -> if (slots > 1) step * index else size.width / 2f }

    // Grid: four horizontal bands over the price area and a frame around the volume area.
    repeat(5) { line ->
        val y = topPadding + chartHeight * line / 4f
        drawLine(if (line == 0 || line == 4) ChartGridStrong else ChartGrid, Offset(0f, y), Offset(size.width, y), 1f)
    }
    drawLine(ChartGrid, Offset(0f, volumeTop), Offset(size.width, volumeTop), 1f)
    drawLine(ChartGrid, Offset(0f, volumeBottom), Offset(size.width, volumeBottom), 1f)
    listOf(0.25f, 0.5f, 0.75f).forEach { fraction ->
        val x = size.width * fraction
        drawLine(ChartGridVertical, Offset(x, topPadding), Offset(x, volumeBottom), 1f)
    }

    if (intraday) {
        if (previousClose > 0.0) {
            val y = priceY(previousClose)
            drawLine(ChartGridStrong, Offset(0f, y), Offset(size.width, y), 1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)))
        }
        val line = Path()
        val fill = Path()
        points.forEachIndexed { index, point ->
            val x = xOf(index)
            val y = priceY(point.close)
            if (index == 0) {
                line.moveTo(x, y)
                fill.moveTo(x, mainBottom)
                fill.lineTo(x, y)
            } else {
                line.lineTo(x, y)
                fill.lineTo(x, y)
            }
        }
        fill.lineTo(xOf(points.size - 1), mainBottom)
        fill.close()
        drawPath(fill, ChartBlue.copy(alpha = 0.08f))
        drawPath(line, ChartBlue, style = Stroke(width = 2f))
        // Running average price, the second intraday line.
        val average = Path()
        var sum = 0.0
        points.forEachIndexed { index, point ->
            sum += point.close
            val y = priceY(sum / (index + 1))
            if (index == 0) average.moveTo(xOf(index), y) else average.lineTo(xOf(index), y)
        }
        drawPath(average, ChartGold, style = Stroke(width = 1.5f))
    } else {
        val candleWidth = (size.width / points.size * 0.7f).coerceIn(1f, 18f)
        points.forEachIndexed { index, point ->
            val x = xOf(index).coerceIn(candleWidth / 2f, size.width - candleWidth / 2f)
            val color = if (point.close >= point.open) ChartRiseRed else ChartFallGreen
            drawLine(color, Offset(x, priceY(point.high)), Offset(x, priceY(point.low)), 1f)
            val top = priceY(maxOf(point.open, point.close))
            val bottom = priceY(minOf(point.open, point.close))
            drawRect(color, Offset(x - candleWidth / 2f, top), Size(candleWidth, maxOf(bottom - top, 1f)))
        }
        listOf(5 to ChartGold, 10 to ChartBlue, 20 to ChartMagenta).forEach { (days, color) ->
            if (points.size < days) return@forEach
            val path = Path()
            for (index in days - 1 until points.size) {
                val value = points.subList(index - days + 1, index + 1).sumOf { it.close } / days
                val x = xOf(index).coerceIn(candleWidth / 2f, size.width - candleWidth / 2f)
                if (index == days - 1) path.moveTo(x, priceY(value)) else path.lineTo(x, priceY(value))
            }
            drawPath(path, color, style = Stroke(width = 1.2f))
        }
    }

    // Volume bars coloured by the point's direction.
    val maxVolume = points.maxOf { it.volume }.takeIf { it > 0.0 } ?: 1.0
    val barWidth = (size.width / slots * 0.7f).coerceIn(1f, 18f)
    points.forEachIndexed { index, point ->
        val rising = if (intraday) {
            point.close >= (if (index == 0) (previousClose.takeIf { it > 0.0 } ?: point.open) else points[index - 1].close)
        } else {
            point.close >= point.open
        }
        val height = ((point.volume / maxVolume) * (volumeBottom - volumeTop)).toFloat()
        val x = xOf(index).coerceIn(barWidth / 2f, size.width - barWidth / 2f)
        drawRect(
            if (rising) ChartRiseRed else ChartFallGreen,
            Offset(x - barWidth / 2f, volumeBottom - height),
            Size(barWidth, height),
        )
    }

    // Axis captions: the top and bottom prices on the left, the change against the previous close
    // on the right for intraday charts, and the time labels below the volume area.
    drawText(textMeasurer, formatPriceMetric(maxPrice), Offset(2f, topPadding), captionStyle)
    drawText(textMeasurer, formatPriceMetric(minPrice), Offset(2f, mainBottom - 24f), captionStyle)
    if (intraday && previousClose > 0.0) {
        val upText = "${formatSigned((maxPrice - previousClose) / previousClose * 100.0)}%"
        val downText = "${formatSigned((minPrice - previousClose) / previousClose * 100.0)}%"
        val up = textMeasurer.measure(upText, captionStyle.copy(color = ChartRiseRed))
        val down = textMeasurer.measure(downText, captionStyle.copy(color = ChartFallGreen))
        drawText(up, topLeft = Offset(size.width - up.size.width - 2f, topPadding))
        drawText(down, topLeft = Offset(size.width - down.size.width - 2f, mainBottom - down.size.height))
    }
    axisLabels.forEachIndexed { index, label ->
        val measured = textMeasurer.measure(label, captionStyle)
        val x = when (index) {
            0 -> 0f
            axisLabels.size - 1 -> size.width - measured.size.width
            else -> (size.width - measured.size.width) / 2f
        }
        drawText(measured, topLeft = Offset(x, mainBottom + 2f))
    }

    // Crosshair over the selected point with its time and price.
    val point = points.getOrNull(crosshairIndex) ?: return
    val x = xOf(crosshairIndex).coerceIn(0f, size.width)
    val y = priceY(point.close)
    drawLine(mutedColor, Offset(x, topPadding), Offset(x, volumeBottom), 1f)
    drawLine(mutedColor, Offset(0f, y), Offset(size.width, y), 1f)
    drawCircle(ChartBlue, 3.5f, Offset(x, y))
    val label = buildString {
        append(point.time)
        append("  ")
        append(formatPrice(point.close))
        if (previousClose > 0.0 && intraday) {
            append("  ")
            append(formatSigned((point.close - previousClose) / previousClose * 100.0))
            append("%")
        }
    }
    val measured = textMeasurer.measure(label, captionStyle.copy(color = Color.White))
    val left = (x - measured.size.width / 2f).coerceIn(0f, maxOf(0f, size.width - measured.size.width))
    drawRect(primaryColor.copy(alpha = 0.82f), Offset(left - 2f, topPadding), Size(measured.size.width + 4f, measured.size.height.toFloat()))
    drawText(measured, topLeft = Offset(left, topPadding))
}

/**
 * The comparison matrix card: one column per compared stock and one row per metric.
 */
@Composable
internal fun ComparisonMatrix(items: List<StockComparisonItem>) {
    val content = remember(items) { ComparisonMatrixContent(items) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
    ) {
        content(this)
    }
}

/**
 * The trend card of the compared stocks: each stock's last 180 daily closes rebased to 100 at the
 * first close, so the lines share one scale. Stocks without a chart or a positive first close are
 * left out.
 */
@Composable
internal fun NormalizedComparisonChart(items: List<StockComparisonItem>, charts: Map<String, StockChart>) {
    val series = remember(items, charts) {
        items.mapNotNull { item ->
            val closes = charts[item.instrument.symbol]?.points.orEmpty().takeLast(180).map { it.close }
            val base = closes.firstOrNull()?.takeIf { it > 0.0 } ?: return@mapNotNull null
            item.instrument.symbol to closes.map { it / base * 100.0 }
        }
    }
    val content = remember(series, items) { NormalizedComparisonChartContent(series, items) }
    Card(
        modifier = Modifier.fillMaxWidth().testTag("compare-chart"),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
    ) {
        content(this)
    }
}

/**
 * The stock detail page: the header with price, metrics and the alert button, then the chart card
 * with its periods and, where the stock supports it, the five-level order book. The view model
 * shows cached data first and refreshes at MarketDataRules' intervals; pushes from the realtime
 * stream (streamedChart, streamedOrderBook, streamedQuote) are handed to it as they arrive.
 */
@Composable
internal fun StockDetailScreen(
    modifier: Modifier,
    symbol: String,
    initialName: String,
    initialStock: WatchStock?,
    repository: MarketRepository,
    marketDataRules: MarketDataRules,
    streamConnected: Boolean,
    streamedChart: State<StockChart?>,
    streamedOrderBook: State<OrderBook?>,
    onBack: () -> Unit,
    streamedQuote: WatchStock? = null,
) {
    val detailViewModel: StockDetailViewModel = viewModel(
        key = "stock-detail-${normalizeStockSymbol(symbol)}",
        factory = StockDetailViewModelFactory(symbol, initialName, initialStock, repository),
    )
    val uiState = detailViewModel.state.collectAsState()
    val showAlertDialog = remember { mutableStateOf(false) }
    val openedAtNanos = remember(symbol) { System.nanoTime() }
    val infoRenderReported = remember(symbol) { AtomicBoolean(false) }
    val orderBookRenderReported = remember(symbol) { AtomicBoolean(false) }
    val chartPeriodStartedAt = remember(symbol) { ConcurrentHashMap<String, Long>() }
    val chartPeriodsReported = remember(symbol) { ConcurrentHashMap.newKeySet<String>() }
    // Activation is repeated whenever the rules or the stream state change; only the first call
    // starts the loops, and leaving the page stops them.
    LaunchedEffect(detailViewModel, marketDataRules, streamConnected) {
        detailViewModel.activate(marketDataRules, streamConnected)
    }
    StockDetailDisposable(detailViewModel, symbol)
    val pushedChart = streamedChart.value
    LaunchedEffect(pushedChart) { pushedChart?.let(detailViewModel::acceptExternalChart) }
    val pushedOrderBook = streamedOrderBook.value
    LaunchedEffect(pushedOrderBook) { pushedOrderBook?.let(detailViewModel::acceptExternalOrderBook) }
    LaunchedEffect(streamedQuote) { streamedQuote?.let(detailViewModel::acceptExternalQuote) }
    LaunchedEffect(uiState.value.orderBook) {
        reportOrderBookRendered(orderBookRenderReported, openedAtNanos, repository, symbol, uiState)
    }
    val state = uiState.value
    LazyColumn(
        modifier = modifier.testTag("stock-detail"),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        item(key = "stock-detail-info") {
            StockDetailInfoItem(symbol, showAlertDialog, onBack, infoRenderReported, openedAtNanos, repository, uiState)
        }
        item(key = "stock-detail-chart") {
            // Until a chart arrives the card shows its periods and status over an empty chart.
            val currentChart = state.chart ?: StockChart(symbol, state.chartPeriod, emptyList(), state.chartStatus)
            StockDetailChartItem(
                currentChart, chartPeriodStartedAt, detailViewModel, symbol, chartPeriodsReported, openedAtNanos,
                repository, uiState,
            )
        }
    }
    if (showAlertDialog.value) {
        StockAlertDialog(
            symbol = symbol,
            name = state.stock.name,
            alerts = state.alerts,
            operationMessage = state.alertOperationMessage,
            onDismiss = {
                showAlertDialog.value = false
                detailViewModel.clearAlertOperationMessage()
            },
            onSave = detailViewModel::saveAlert,
            onDelete = detailViewModel::deleteAlert,
        )
    }
}

/** Alert types of one stock, as (type, label) pairs in display order. */
private val STOCK_ALERT_TYPES = listOf(
    "percent_above" to "涨幅达到",
    "percent_below" to "跌幅达到",
    "price_above" to "价格高于",
    "price_below" to "价格低于",
    "data_unavailable" to "行情不可用",
)

/**
 * The price alerts of one stock: a new alert's type, threshold and cooldown, and the saved alerts
 * with 删除. Saving keeps the dialog open so several alerts can be added.
 */
@Composable
internal fun StockAlertDialog(
    symbol: String,
    name: String,
    alerts: List<StockAlert>,
    operationMessage: String,
    onDismiss: () -> Unit,
    onSave: (String, Double, Int) -> Unit,
    onDelete: (StockAlert) -> Unit,
) {
    val selectedType = remember { mutableStateOf(STOCK_ALERT_TYPES.first().first) }
    val thresholdText = remember { mutableStateOf("") }
    val cooldownMinutes = remember { mutableIntStateOf(30) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { StockAlertSaveHandler(onSave, selectedType, thresholdText, cooldownMinutes)() },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("完成")
            }
        },
        title = { Text("${name.ifBlank { symbol }} 价格提醒") },
        text = {
            StockAlertDialogContent(
                operationMessage, alerts, STOCK_ALERT_TYPES, selectedType, thresholdText, cooldownMinutes, onDelete,
            )()
        },
        modifier = Modifier.testTag("stock-alert-dialog"),
    )
}

/**
 * The comparison page of two to four stocks: the summary, the metric matrix, the rebased trend
 * chart and one card per stock; a card opens its stock by symbol.
 */
@Composable
internal fun StockCompareScreen(
    modifier: Modifier,
    symbols: List<String>,
    repository: MarketRepository,
    onOpenStock: (String) -> Unit,
) {
    val compareViewModel: StockCompareViewModel = viewModel(
        key = "stock-compare",
        factory = StockCompareViewModelFactory(repository),
    )
    LaunchedEffect(symbols) { compareViewModel.load(symbols) }
    val uiState = compareViewModel.state.collectAsState()
    val state = uiState.value
    val items = state.items
    LazyColumn(
        modifier = modifier.testTag("stock-compare"),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        item(key = "compare-summary") { StockCompareSummaryItem(state.status, uiState, items)(this) }
        if (items.isEmpty()) {
            if (state.freshness == DataFreshness.Unavailable) {
                item(key = "compare-status") { StockCompareStatusItem(state.status)(this) }
            }
        } else {
            item(key = "compare-matrix") { StockCompareMatrixItem(items)(this) }
            item(key = "compare-chart") { StockCompareChartItem(items, state.charts)(this) }
            items(items.size, key = { index -> "compare-stock-${items[index].instrument.symbol}" }) { index ->
                StockCompareStockItem(items[index], index, onOpenStock)(this)
            }
        }
    }
}

/**
 * The cube detail page: the summary, the allocation, the holdings by weight two to a row (a tap
 * opens the stock as (name, symbol)) and the rebalance history. A failed load without data shows
 * the unavailable notice while polling retries.
 */
@Composable
internal fun CubeDetailScreen(
    modifier: Modifier,
    cubeId: String,
    cubeName: String?,
    repository: CubeRepository,
    onOpenStock: (String, String) -> Unit,
) {
    val detailViewModel: CubeDetailViewModel = viewModel(key = "cube-detail-$cubeId") {
        CubeDetailViewModel(cubeId, repository)
    }
    DisposableEffect(detailViewModel) {
        detailViewModel.activate()
        DetailDisposable(detailViewModel)
    }
    val uiState = detailViewModel.state.collectAsState()
    val state = detailState(uiState)
    val holdingRows = remember(state.holdings) {
        state.holdings.sortedByDescending { it.weight }.chunked(2)
    }
    val events = state.events
    val unavailable = !state.loading && state.holdings.isEmpty() && state.events.isEmpty() && state.status != "组合详情已更新"
    LazyColumn(
        modifier = modifier.testTag("cube-detail"),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        item(key = "cube-summary") { SummaryItemLambda(uiState)(this) }
        if (unavailable) {
            item(key = "cube-unavailable") { DataWarningBlock("组合暂不可用", "正在重试，恢复前请以雪球为准。") }
        }
        item(key = "cube-allocation") { CubeAllocationItemLambda(uiState)(this) }
        item(key = "cube-holdings-title") { SectionTitle("当前持仓", "按组合权重排序") }
        if (holdingRows.isEmpty()) {
            item(key = "cube-holdings-empty") { EmptyBlock("暂无持仓数据", "请完成雪球登录，等待后端刷新组合详情。") }
        } else {
            val rowKey = DetailHoldingsKey({ row -> "holdings-" + row.joinToString(",") { it.stockSymbol } }, holdingRows)
            items(
                holdingRows.size,
                key = { index -> rowKey.invoke(index) ?: index },
                contentType = DetailHoldingsContentType({ "holding-row" }, holdingRows),
            ) { index -> DetailHoldingsItem(holdingRows, onOpenStock)(this, index) }
        }
        item(key = "cube-events-title") { SectionTitle("历史调仓", "股票、权重和价格") }
        if (events.isEmpty()) {
            item(key = "cube-events-empty") { EmptyBlock("暂无调仓记录", "首次抓取只建立基线，后续新调仓会记录并提醒。") }
        } else {
            val eventKey = DetailEventsKey({ event -> "event-" + event.eventKey }, events)
            items(
                events.size,
                key = { index -> eventKey.invoke(index) ?: index },
                contentType = DetailEventsContentType({ "rebalance-event" }, events),
            ) { index -> DetailEventsItem(events, onOpenStock)(this, index) }
        }
    }
}
