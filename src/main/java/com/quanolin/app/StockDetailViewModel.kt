/*
 * Runs the detail screen for one stock symbol by holding a single StateFlow of UI state that three
 * polling loops (quote, chart, order book), cached chart reads and alert calls all write into
 * through the repository. activate starts the loops and deactivate cancels them. Pushed updates
 * from a realtime stream enter through the acceptExternal methods, which record arrival times.
 * While the stream is connected and those times are recent, the loops skip their own fetches.
 * Charts are kept per period, and once a period has network data, later cache reads for it are
 * ignored. Failures change status and freshness and are reported through a per-fingerprint
 * throttle, except for unlisted or unsupported stocks.
 */
package com.quanolin.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds quote, per-period charts, order book and alerts for symbol; callers must call activate
 * before any polling happens and deactivate when the screen stops.
 */
internal class StockDetailViewModel(
    internal val symbol: String,
    initialName: String,
    stock: WatchStock?,
    internal val repository: MarketRepository
) : ViewModel() {
    /**
     * With a stock, the period comes from defaultStockChartPeriod(stock) and falls back to the
     * symbol-based default when that returns null; without a stock, only the symbol-based default
     * is used.
     */
    private val initialPeriod = stock?.let { defaultStockChartPeriod(it) ?: defaultStockChartPeriod(symbol) }
        ?: defaultStockChartPeriod(symbol)
    /**
     * Without a supplied stock, a placeholder with zero prices and quoteReliable false is used, so
     * the quote loop's first pass always fetches a quote.
     */
    internal val _state = MutableStateFlow(
        StockDetailUiState(
            stock = stock ?: WatchStock(
                symbol = symbol,
                name = initialName.ifBlank { symbol },
                exchange = "", current = 0.0, change = 0.0, percent = 0.0, volume = 0.0, amount = 0.0, updatedAt = null,
                marketStatus = "正在刷新行情...",
                quoteReliable = false
            ),
            chartPeriod = initialPeriod
        )
    )
    val state: StateFlow<StockDetailUiState> = _state.asStateFlow()

    /**
     * Every loop re-checks this flag on each pass, so setting it false ends the loops even before
     * their jobs are cancelled.
     */
    private var active = false
    private var quoteJob: Job? = null
    private var chartJob: Job? = null
    private var chartCacheJob: Job? = null
    private var chartWarmupJob: Job? = null
    private var orderBookJob: Job? = null
    private var alertJob: Job? = null
    /**
     * Together with the three last-external timestamps, this decides whether pushed data is recent
     * enough for a loop to skip its own fetch.
     */
    private var realtimeStreamConnected = false
    private var streamConnectedAtMs = 0L
    private var lastExternalQuoteAtMs = 0L
    private var lastExternalChartAtMs = 0L
    private var lastExternalOrderBookAtMs = 0L
    private var rules = MarketDataRules()
    /**
     * In-flight chart fetches keyed by period, so concurrent refreshes of one period await the
     * same Deferred.
     */
    internal val chartRequests = mutableMapOf<String, Deferred<Result<StockChart>>>()
    /**
     * Periods that have received network data; publishCachedChart and loadCachedCharts skip these
     * so older cache data never replaces them.
     */
    private val networkLoadedChartPeriods = mutableSetOf<String>()
    /**
     * Time of the last network chart per period; the chart loop uses it to delay its first fetch
     * after a restart.
     */
    private val networkLoadedChartAtMs = mutableMapOf<String, Long>()
    /**
     * Last report time per failure fingerprint, used by reportIssue to throttle.
     */
    private val clientLogTimes = mutableMapOf<String, Long>()

    /**
     * Repeated calls with the same value do nothing. A disconnect while active restarts all three
     * loops, so they fetch at once on their base intervals instead of waiting out the longer
     * connected delay.
     */
    fun setRealtimeStreamConnected(connected: Boolean) {
        if (realtimeStreamConnected == connected) return
        realtimeStreamConnected = connected
        streamConnectedAtMs = if (connected) System.currentTimeMillis() else 0L
        if (active && !connected) {
            startQuoteLoop()
            startChartLoop()
            startOrderBookLoop()
        }
    }

    fun clearAlertOperationMessage() {
        _state.update { current ->
            current.copy(alertOperationMessage = "")
        }
    }

    /**
     * Ignores charts for another symbol or with no points. It merges the patch into the chart
     * already held for that period, or takes the incoming chart whole, then publishes it as
     * network data.
     */
    fun acceptExternalChart(incoming: StockChart) {
        if (normalizeStockSymbol(incoming.symbol) != normalizeStockSymbol(symbol) || incoming.points.isEmpty()) return
        lastExternalChartAtMs = System.currentTimeMillis()
        val merged = _state.value.charts[incoming.period]
            ?.let { current -> mergeStockChartPatch(current, incoming) }
            ?: incoming
        publishNetworkChart(incoming.period, merged)
    }

    /**
     * A non-empty book for this symbol replaces the current one outright and is marked fresh.
     */
    fun acceptExternalOrderBook(incoming: OrderBook) {
        if (normalizeStockSymbol(incoming.symbol) != normalizeStockSymbol(symbol) || incoming.levels.isEmpty()) return
        lastExternalOrderBookAtMs = System.currentTimeMillis()
        _state.update { current ->
            current.copy(
                orderBook = incoming,
                orderBookStatus = "五档行情已更新",
                orderBookFreshness = DataFreshness.Fresh
            )
        }
    }

    /**
     * The merged stock is built from the state before the update. The period is normalized again
     * because the merged stock may allow different periods, and the held chart for it is updated
     * with the new quote. Status and freshness change only when the merged quote is reliable.
     */
    fun acceptExternalQuote(incoming: WatchStock) {
        if (normalizeStockSymbol(incoming.symbol) != normalizeStockSymbol(symbol)) return
        lastExternalQuoteAtMs = System.currentTimeMillis()
        val merged = mergeWatchStock(_state.value.stock, incoming)
        _state.update { current ->
            val period = normalizedStockChartPeriod(merged, current.chartPeriod)
            val updatedChart = (current.charts[period] ?: current.chart)
                ?.let { chart -> updateChartWithQuote(chart, merged) }
            current.copy(
                stock = merged,
                chartPeriod = period,
                chart = updatedChart,
                charts = updatedChart?.let { chart -> current.charts + (period to chart) } ?: current.charts,
                status = if (merged.quoteReliable) "行情已更新" else current.status,
                quoteFreshness = if (merged.quoteReliable) DataFreshness.Fresh else current.quoteFreshness
            )
        }
    }

    /**
     * A second call while active only updates rules and the stream flag. If that turns the stream
     * off, setRealtimeStreamConnected restarts the loops.
     */
    fun activate(marketDataRules: MarketDataRules, streamConnected: Boolean = false) {
        // A blank symbol marks everything unavailable and starts nothing.
        if (symbol.isBlank()) {
            _state.update { current ->
                current.copy(
                    status = "股票信息无效，请返回自选重新进入。",
                    quoteFreshness = DataFreshness.Unavailable,
                    chartStatus = "股票信息无效",
                    chartFreshness = DataFreshness.Unavailable,
                    orderBookStatus = "股票信息无效",
                    orderBookFreshness = DataFreshness.Unavailable
                )
            }
            return
        }
        this.rules = marketDataRules
        // On the first call active is still false here, so this only records the stream state and
        // starts no loops.
        setRealtimeStreamConnected(streamConnected)
        if (active) return
        active = true
        // The quote loop starts before the listing check, so unlisted or unsupported stocks still
        // poll quotes.
        startQuoteLoop()
        // For unlisted or unsupported stocks the chart and order book loops are never started, but
        // alerts are still loaded.
        if (_state.value.stock.tradingStatus in setOf("unlisted", "unsupported")) {
            val message = _state.value.stock.marketStatus.ifBlank { "暂未上市交易" }
            _state.update { current ->
                current.copy(
                    status = message,
                    quoteFreshness = DataFreshness.Unavailable,
                    chartStatus = message,
                    chartFreshness = DataFreshness.Unavailable,
                    orderBookStatus = message,
                    orderBookFreshness = DataFreshness.Unavailable
                )
            }
            loadAlerts()
            return
        }
        startChartLoop()
        // The initial period is excluded because the chart loop reads its cache itself.
        loadCachedCharts(initialPeriod)
        chartWarmupJob = viewModelScope.launch {
            try {
                repository.warmSecondaryStockCharts(_state.value.stock)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // Warming the other chart periods is best effort.
            }
        }
        // Started after the chart work so that startOrderBookLoop sees the stock state already set
        // up above.
        startOrderBookLoop()
        loadAlerts()
    }

    /**
     * Clearing active first stops the loops at their next check. The request map is copied and
     * cleared before cancelling, so completion handlers find no entry to remove.
     */
    fun deactivate() {
        active = false
        quoteJob?.cancel()
        chartJob?.cancel()
        chartCacheJob?.cancel()
        chartWarmupJob?.cancel()
        orderBookJob?.cancel()
        alertJob?.cancel()
        chartRequests.values.toList().also { chartRequests.clear() }.forEach { request -> request.cancel() }
        quoteJob = null
        chartJob = null
        chartCacheJob = null
        chartWarmupJob = null
        orderBookJob = null
        alertJob = null
    }

    public override fun onCleared() {
        deactivate()
    }

    /**
     * Requests are normalized against the stock's available periods, and re-selecting the current
     * period does nothing. A cached chart is shown as stale after being updated with the current
     * quote; without one the chart is cleared and set to Loading.
     */
    fun setChartPeriod(requested: String) {
        val normalized = normalizedStockChartPeriod(_state.value.stock, requested)
        if (_state.value.chartPeriod == normalized) return
        _state.update { current ->
            val cachedChart = current.charts[normalized]
                ?.let { chart -> updateChartWithQuote(chart, current.stock) }
            val updatedCharts = cachedChart?.let { chart -> current.charts + (normalized to chart) } ?: current.charts
            current.copy(
                chartPeriod = normalized,
                chart = cachedChart,
                charts = updatedCharts,
                chartStatus = if (cachedChart == null) "正在加载K线..." else "正在更新行情...",
                chartFreshness = if (cachedChart == null) DataFreshness.Loading else DataFreshness.Stale
            )
        }
        // Restarting lets the new period load on the loop's first pass instead of after the old
        // period's delay.
        if (active) startChartLoop()
    }

    /**
     * The first pass uses the loading path, which calls loadStockQuote and shows a loading status;
     * later passes call refreshStockQuote quietly.
     */
    private fun startQuoteLoop() {
        quoteJob?.cancel()
        quoteJob = viewModelScope.launch {
            var immediate = true
            while (active) {
                val delayMs = tickflowQuoteRefreshDelayMs(symbol, rules)
                val currentStock = _state.value.stock
                // Window is max(3 × delay, 10000). For example, a 3000 ms delay gives 10000 ms and
                // a 5000 ms delay gives 15000 ms.
                val externallyFresh = !realtimeStreamNeedsFallback(realtimeStreamConnected, streamConnectedAtMs, lastExternalQuoteAtMs, System.currentTimeMillis(), Math.max(3L * delayMs, 10000L))
                // Fetches when the held quote is unreliable, has no positive price, or pushed
                // quotes are not recent enough.
                if (!currentStock.quoteReliable || currentStock.current <= 0.0 || !externallyFresh) refreshQuote(immediate)
                // While the stream is connected, polling slows to at least 5000 ms between passes.
                val skippedDelay = if (realtimeStreamConnected) Math.max(delayMs, 5000L) else delayMs
                delay(skippedDelay)
                immediate = false
            }
        }
    }

    /**
     * Each pass reads the selected period again, so a period switch without a restart is picked up
     * on the next pass.
     */
    private fun startChartLoop() {
        chartJob?.cancel()
        chartJob = viewModelScope.launch {
            var immediate = true
            while (active) {
                val period = _state.value.chartPeriod
                val baseInterval = tickflowChartRefreshDelayMs(symbol, period, rules)
                if (immediate) {
                    // Wait out the rest of the interval when this period was fetched from the network recently.
                    val lastNetworkAt = networkLoadedChartAtMs[period]
                    if (lastNetworkAt != null) {
                        val elapsed = System.currentTimeMillis() - lastNetworkAt
                        // For example, an interval of 60000 ms and a fetch 2000 ms ago give a
                        // 58000 ms wait before the first refresh.
                        val warmupDelay = (baseInterval - elapsed).coerceAtLeast(0L)
                        if (warmupDelay > 0L) delay(warmupDelay)
                    }
                }
                // On the first pass with nothing shown, the local cache gets a short head start
                // before the network request.
                if (immediate && _state.value.chart == null) {
                    val cacheRequest = viewModelScope.async { repository.loadCachedStockChart(symbol, period) }
                    val cachedChart = withTimeoutOrNull(LOCAL_CACHE_HEAD_START_MS) { cacheRequest.await() }
                    cachedChart?.let { publishCachedChart(period, it) }
                    // A cache read slower than the head start is still shown once it arrives.
                    if (!cacheRequest.isCompleted) viewModelScope.launch {
                        cacheRequest.await()?.let { chart -> publishCachedChart(period, chart) }
                    }
                }
                // A chart held for the period in the map counts, and so does the displayed chart
                // when its period matches.
                val hasChart = _state.value.charts[period] ?: _state.value.chart?.takeIf { chart -> chart.period == period }
                val externallyFresh = !realtimeStreamNeedsFallback(realtimeStreamConnected, streamConnectedAtMs, lastExternalChartAtMs, System.currentTimeMillis(), Math.max(baseInterval * 3, 10000L))
                // Only the very first fetch with no chart for the period is non-silent; silent
                // fetches also force a network refresh.
                if (hasChart == null || !externallyFresh) refreshChart(period, !immediate || hasChart != null)
                val skippedDelay = if (realtimeStreamConnected) Math.max(baseInterval, 5000L) else baseInterval
                delay(skippedDelay)
                immediate = false
            }
        }
    }

    /**
     * Unsupported instruments get a fixed message chosen first by trading status, then by asset
     * type, and no loop is started.
     */
    private fun startOrderBookLoop() {
        orderBookJob?.cancel()
        val currentStock = _state.value.stock
        if (!stockSupportsOrderBook(currentStock)) {
            val message = when {
                currentStock.tradingStatus == "unlisted" -> "暂未上市交易"
                currentStock.assetType == "index" -> "指数不提供五档交易"
                currentStock.assetType == "future" -> "期货主连不提供股票五档"
                else -> "此标的不提供五档交易"
            }
            _state.update { current ->
                current.copy(
                    orderBook = null,
                    orderBookStatus = message,
                    orderBookFreshness = DataFreshness.Unavailable
                )
            }
            return
        }
        orderBookJob = viewModelScope.launch {
            // A non-empty cached book is shown as stale before the first network fetch.
            val cachedOrderBook = repository.loadCachedOrderBook(symbol)
            if (cachedOrderBook != null && cachedOrderBook.levels.isNotEmpty()) _state.update { current -> current.copy(
                orderBook = cachedOrderBook,
                orderBookStatus = "显示预加载五档，正在更新",
                orderBookFreshness = DataFreshness.Stale
            ) }
            var immediate = true
            while (active) {
                val baseInterval = tickflowOrderBookRefreshDelayMs(symbol, rules)
                val currentOrderBook = _state.value.orderBook
                val externallyFresh = !realtimeStreamNeedsFallback(realtimeStreamConnected, streamConnectedAtMs, lastExternalOrderBookAtMs, System.currentTimeMillis(), Math.max(baseInterval * 3, 10000L))
                // Fetches when no book is held or pushed books are not recent enough.
                if (currentOrderBook == null || !externallyFresh) refreshOrderBook(immediate)
                val skippedDelay = if (realtimeStreamConnected) Math.max(baseInterval, 5000L) else baseInterval
                delay(skippedDelay)
                immediate = false
            }
        }
    }

    /**
     * showLoading picks loadStockQuote and a loading status; otherwise refreshStockQuote is used
     * with no status change before the call.
     */
    private suspend fun refreshQuote(showLoading: Boolean) {
        if (showLoading) _state.update { current ->
            current.copy(
                status = "正在刷新行情...",
                quoteFreshness = DataFreshness.Loading
            )
        }
        // Cancellation is rethrown so that cancelling the loop stops it instead of being reported
        // as a failure.
        val stock = try {
            if (showLoading) repository.loadStockQuote(symbol) else repository.refreshStockQuote(symbol)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            val detail = error.message ?: "行情暂时无法刷新"
            // A quote counts as existing only when it is reliable and its price is positive. With
            // one, the status stays and freshness becomes Stale. Without one, the first-load
            // failure shows the error message.
            _state.update { current ->
                val hasExistingValue = current.stock.quoteReliable && current.stock.current > 0.0
                current.copy(
                    status = if (showLoading && !hasExistingValue) detail else current.status,
                    quoteFreshness = if (hasExistingValue) DataFreshness.Stale else DataFreshness.Unavailable
                )
            }
            handleFailure(
                fingerprint = "stock_quote_$symbol",
                target = "quote",
                title = "股票详情行情刷新失败",
                detail = "message=$detail",
                level = "error"
            )
            return
        }
        val merged = mergeWatchStock(_state.value.stock, stock)
        _state.update { current ->
            val period = normalizedStockChartPeriod(merged, current.chartPeriod)
            val updatedChart = (current.charts[period] ?: current.chart)
                ?.let { chart -> updateChartWithQuote(chart, merged) }
            // The chart is updated with the merged quote, as in acceptExternalQuote, and the
            // period is normalized against the merged stock.
            current.copy(
                stock = merged,
                status = when {
                    merged.tradingStatus == "unlisted" -> "暂未上市交易"
                    merged.tradingStatus == "unsupported" -> merged.marketStatus.ifBlank { "当前数据源暂不支持此标的" }
                    merged.quoteReliable -> "行情已更新"
                    else -> "暂时无法获取实时行情，当前数据可能有误。"
                },
                quoteFreshness = if (merged.quoteReliable) DataFreshness.Fresh else DataFreshness.Unavailable,
                chart = updatedChart,
                charts = updatedChart?.let { chart -> current.charts + (period to chart) } ?: current.charts,
                chartPeriod = period,
                chartStatus = if (merged.tradingStatus in setOf("unlisted", "unsupported")) merged.marketStatus else current.chartStatus,
                chartFreshness = if (merged.tradingStatus in setOf("unlisted", "unsupported")) DataFreshness.Unavailable else current.chartFreshness,
                orderBookStatus = if (merged.tradingStatus in setOf("unlisted", "unsupported")) merged.marketStatus else current.orderBookStatus,
                orderBookFreshness = if (merged.tradingStatus in setOf("unlisted", "unsupported")) DataFreshness.Unavailable else current.orderBookFreshness
            )
        }
        // These stocks get no further chart or order book polling; the quote loop keeps running.
        if (merged.tradingStatus in setOf("unlisted", "unsupported")) {
            chartJob?.cancel()
            chartCacheJob?.cancel()
            orderBookJob?.cancel()
        }
        // An unreliable quote for a listed stock is reported at the default warn level under the
        // same fingerprint as fetch errors.
        if (!merged.quoteReliable && merged.tradingStatus !in setOf("unlisted", "unsupported")) {
            handleFailure(
                fingerprint = "stock_quote_$symbol",
                target = "quote",
                title = "股票详情实时行情不可用",
                detail = "message=${merged.marketStatus}"
            )
        }
    }

    /**
     * Returns early for unlisted or unsupported stocks and sets the chart status from the stock's
     * market status.
     */
    private suspend fun refreshChart(period: String, silent: Boolean) {
        if (_state.value.stock.tradingStatus in setOf("unlisted", "unsupported")) {
            val message = _state.value.stock.marketStatus.ifBlank { "暂未上市交易" }
            _state.update { current ->
                current.copy(chartStatus = message, chartFreshness = DataFreshness.Unavailable)
            }
            return
        }
        // A loading status is shown only for non-silent calls; it is Loading with no displayed
        // chart and Stale with one.
        if (!silent) _state.update { current ->
            current.copy(
                chartStatus = if (current.chart == null) "正在加载K线..." else "正在更新行情...",
                chartFreshness = if (current.chart == null) DataFreshness.Loading else DataFreshness.Stale
            )
        }
        // Forces a fresh network fetch when silent or when the period already has network data, so
        // polling does not return the same cached result.
        val result = awaitChartRequest(period, silent || period in networkLoadedChartPeriods)
        result.getOrNull()?.let { chart ->
            if (chart.points.isEmpty()) {
                val message = chart.message.ifBlank { "K线暂不可用" }
                if (_state.value.chartPeriod == period) _state.update { current ->
                    current.copy(
                        chartStatus = if (current.chart == null) message else "更新失败，显示历史缓存",
                        chartFreshness = if (current.chart == null) DataFreshness.Unavailable else DataFreshness.Stale
                    )
                }
                handleFailure(
                    fingerprint = "stock_chart_${symbol}_$period",
                    target = "chart",
                    title = "股票K线为空",
                    detail = "period=$period message=$message"
                )
            } else {
                publishNetworkChart(period, chart)
            }
        }
        // Failures follow the same rule: the error text is shown only when no chart is displayed;
        // otherwise the cached chart stays as stale.
        result.exceptionOrNull()?.let { error ->
            if (_state.value.chartPeriod == period) _state.update { current ->
                current.copy(
                    chartStatus = if (current.chart == null) error.message ?: "K线暂不可用" else "更新失败，显示历史缓存",
                    chartFreshness = if (current.chart == null) DataFreshness.Unavailable else DataFreshness.Stale
                )
            }
            handleFailure(
                fingerprint = "stock_chart_${symbol}_$period",
                target = "chart",
                title = "股票K线加载失败",
                detail = "period=$period message=${error.message.orEmpty()}",
                level = "error"
            )
        }
    }

    /**
     * The first caller's forceFetch decides how a shared request fetches; later callers join it
     * whatever they pass. With forceFetch, a null result from refreshStockChart falls back to
     * loadStockChart. Errors other than cancellation come back as Result.failure, so callers never
     * see them thrown.
     */
    private suspend fun awaitChartRequest(period: String, forceFetch: Boolean = false): Result<StockChart> {
        // Concurrent refreshes of the same period share one in-flight request.
        val request = chartRequests[period] ?: viewModelScope.async {
            try {
                Result.success((if (forceFetch) repository.refreshStockChart(symbol, period) else null) ?: repository.loadStockChart(symbol, period))
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                Result.failure(error)
            }
        }.also { started ->
            chartRequests[period] = started
            // Removal runs in a new coroutine and checks identity, so a newer request stored for
            // the same period is not removed by an older one finishing.
            started.invokeOnCompletion {
                viewModelScope.launch {
                    if (chartRequests[period] === started) chartRequests.remove(period)
                }
            }
        }
        return request.await()
    }

    /**
     * The loading status depends on whether a preloaded book is already displayed.
     */
    private suspend fun refreshOrderBook(showLoading: Boolean) {
        if (showLoading) _state.update { current ->
            current.copy(
                orderBookStatus = if (current.orderBook == null) "正在加载五档行情..." else "显示预加载五档，正在更新",
                orderBookFreshness = if (current.orderBook == null) DataFreshness.Loading else DataFreshness.Stale
            )
        }
        val book = try {
            repository.loadOrderBook(symbol)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // On failure a displayed book is kept and marked stale; otherwise the error text is
            // shown as unavailable.
            val detail = error.message ?: "五档行情暂不可用"
            _state.update { current ->
                current.copy(
                    orderBookStatus = if (current.orderBook == null) detail else "更新失败，显示预加载五档",
                    orderBookFreshness = if (current.orderBook == null) DataFreshness.Unavailable else DataFreshness.Stale
                )
            }
            handleFailure(
                fingerprint = "stock_orderbook_$symbol",
                target = "orderbook",
                title = "五档行情加载失败",
                detail = "message=${error.message.orEmpty()}",
                level = "error"
            )
            return
        }
        // An empty book is treated like a failure and never replaces the displayed one.
        if (book.levels.isEmpty()) {
            val message = book.message.ifBlank { "五档行情暂不可用" }
            _state.update { current ->
                current.copy(
                    orderBookStatus = if (current.orderBook == null) message else "更新失败，显示预加载五档",
                    orderBookFreshness = if (current.orderBook == null) DataFreshness.Unavailable else DataFreshness.Stale
                )
            }
            handleFailure(
                fingerprint = "stock_orderbook_$symbol",
                target = "orderbook",
                title = "五档行情为空",
                detail = "message=$message"
            )
        } else _state.update { current -> current.copy(
            orderBook = book,
            orderBookStatus = "五档行情已更新",
            orderBookFreshness = DataFreshness.Fresh
        ) }
    }

    /**
     * Cache data is only a placeholder. It is stored for its period, but it becomes the displayed
     * chart only when that period is selected and nothing is shown yet.
     */
    internal fun publishCachedChart(period: String, chart: StockChart) {
        if (chart.points.isEmpty() || period in networkLoadedChartPeriods) return
        _state.update { current ->
            val updatedCharts = current.charts + (period to chart)
            current.copy(
                charts = updatedCharts,
                chart = if (current.chartPeriod == period && current.chart == null) chart else current.chart,
                chartStatus = if (current.chartPeriod == period && current.chart == null) "正在更新行情..." else current.chartStatus,
                chartFreshness = if (current.chartPeriod == period && current.chart == null) DataFreshness.Stale else current.chartFreshness
            )
        }
    }

    /**
     * Network data always replaces the stored chart for its period, and replaces the displayed
     * chart when that period is selected.
     */
    private fun publishNetworkChart(period: String, chart: StockChart) {
        networkLoadedChartPeriods += period
        networkLoadedChartAtMs[period] = System.currentTimeMillis()
        // Either marker text in the chart message means the data is not yet synced, so it is shown
        // as Stale with a sync status instead of Fresh.
        val syncNotReady = "后台同步" in chart.message || "预加载图表" in chart.message
        _state.update { current ->
            val updatedCharts = current.charts + (period to chart)
            current.copy(
                chart = if (current.chartPeriod == period) chart else current.chart,
                charts = updatedCharts,
                chartStatus = if (current.chartPeriod == period) {
                    if (syncNotReady) "图表已显示，正在同步最新行情" else "K线已更新"
                } else {
                    current.chartStatus
                },
                chartFreshness = if (current.chartPeriod == period) {
                    if (syncNotReady) DataFreshness.Stale else DataFreshness.Fresh
                } else {
                    current.chartFreshness
                }
            )
        }
    }

    /**
     * Reads the cache for every available period except the excluded one in parallel; missing
     * entries are dropped.
     */
    private fun loadCachedCharts(excludePeriod: String) {
        chartCacheJob?.cancel()
        chartCacheJob = viewModelScope.launch {
            val cached = coroutineScope {
                availableStockChartPeriods(_state.value.stock).map { it.first }
                    .filter { period -> period != excludePeriod }
                    .map { period -> async { repository.loadCachedStockChart(symbol, period)?.let { chart -> period to chart } } }
                    .awaitAll()
                    .filterNotNull()
            }
            if (cached.isNotEmpty()) _state.update { current ->
                val sanitized = cached.filter { (period, chart) -> chart.points.isNotEmpty() && period !in networkLoadedChartPeriods }
                val updatedCharts = if (current.charts.isEmpty()) {
                    sanitized.toMap()
                } else {
                    current.charts.toMutableMap().also { target -> target.putAll(sanitized) }
                }
                // The displayed chart is set only when the selected period has a cached entry and
                // nothing is shown.
                val cachedChart = sanitized.firstOrNull { (period, _) -> period == current.chartPeriod }?.second
                current.copy(
                    charts = updatedCharts,
                    chart = cachedChart?.takeIf { current.chart == null } ?: current.chart,
                    chartStatus = if (cachedChart != null && current.chart == null) "正在更新行情..." else current.chartStatus,
                    chartFreshness = if (cachedChart != null && current.chart == null) DataFreshness.Stale else current.chartFreshness
                )
            }
        }
    }

    /**
     * The operation message is cleared first so an old error does not stay during the save.
     */
    fun saveAlert(type: String, threshold: Double, cooldownMinutes: Int) {
        viewModelScope.launch {
            _state.update { current -> current.copy(alertOperationMessage = "") }
            var savedAlert: StockAlert? = null
            var saveError: Throwable? = null
            try {
                savedAlert = repository.saveStockAlert(symbol, type, threshold, cooldownMinutes)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                saveError = error
            }
            // A saved alert replaces any alert with the same id, or is appended.
            savedAlert?.let { alert -> _state.update { current -> current.copy(
                alerts = (current.alerts.filterNot { old -> old.id == alert.id } + alert),
                alertOperationMessage = ""
            ) } }
            saveError?.let { error -> _state.update { current ->
                current.copy(
                    alertOperationMessage = "提醒未保存：${error.message ?: "请稍后再试。"}"
                )
            } }
        }
    }

    /**
     * The alert is removed from state only after the repository delete succeeds; otherwise an
     * error message is set.
     */
    fun deleteAlert(alert: StockAlert) {
        viewModelScope.launch {
            _state.update { current -> current.copy(alertOperationMessage = "") }
            val deleted = try {
                repository.deleteStockAlert(alert.id)
                true
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                false
            }
            _state.update { current ->
                if (deleted) {
                    current.copy(
                        alerts = current.alerts.filterNot { old -> old.id == alert.id },
                        alertOperationMessage = ""
                    )
                } else {
                    current.copy(
                        alertOperationMessage = "删除失败，请稍后再试。"
                    )
                }
            }
        }
    }

    /**
     * Load failures give an empty list, which clears the alerts shown. Results are narrowed to
     * this symbol by normalized comparison.
     */
    private fun loadAlerts() {
        alertJob?.cancel()
        alertJob = viewModelScope.launch {
            val alerts = try {
                repository.loadStockAlerts()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                emptyList<StockAlert>()
            }
            val matchingAlerts = alerts.filter { alert -> normalizeStockSymbol(alert.symbol) == normalizeStockSymbol(symbol) }
            _state.update { current -> current.copy(alerts = matchingAlerts) }
        }
    }

    /**
     * A fingerprint never reported counts as reported at time 0, so its first report always goes
     * through. After that, reports within 300000 ms (five minutes) are dropped. The empty-chart
     * and failed-chart cases share one fingerprint per period, so they throttle each other.
     */
    private fun reportIssue(
        fingerprint: String,
        target: String,
        title: String,
        detail: String,
        level: String
    ) {
        val now = System.currentTimeMillis()
        // Report the same issue at most once every five minutes.
        if (now - (clientLogTimes[fingerprint] ?: 0L) < 5 * 60L * 1000L) return
        clientLogTimes[fingerprint] = now
        repository.reportClientEvent(target, title, "symbol=$symbol $detail", level)
    }

    /**
     * Unlisted or unsupported stocks are expected to lack data, so their failures are never
     * reported.
     */
    private fun handleFailure(
        fingerprint: String,
        target: String,
        title: String,
        detail: String,
        level: String = "warn"
    ) {
        if (_state.value.stock.tradingStatus in setOf("unlisted", "unsupported")) return
        reportIssue(fingerprint, target, title, detail, level)
    }

    private companion object {
        /**
         * Milliseconds the chart loop's first pass waits for the local cache before going on to
         * the network refresh.
         */
        const val LOCAL_CACHE_HEAD_START_MS = 16L
    }
}
