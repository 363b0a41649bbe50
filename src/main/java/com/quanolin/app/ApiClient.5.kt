package com.quanolin.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.edit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class ApiClient(private val appContext: Context) {
    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        // 进程级缓存写入作用域，所有异步缓存写入都在此排队执行
        internal val cacheWriteScope = CoroutineScope(Dispatchers.IO)
        private val cacheWriteSequence = AtomicLong(0L)
        internal val latestWatchlistCacheWrite = AtomicLong(0L)
    }

    internal val quoteMemoryCache = ConcurrentHashMap<String, QuoteMemoryEntry>()
    internal val chartMemoryCache = ConcurrentHashMap<String, ChartMemoryEntry>()
    private val watchlistScrollActive = AtomicBoolean(false)
    private val marketBackfillCall = AtomicReference<Call?>(null)
    // 每次抢占自增，进行中的补取请求据此判断自己是否已被取代
    private val marketBackfillPreemptionGeneration = AtomicLong(0L)
    internal val prefs: SharedPreferences by lazy {
        appContext.getSharedPreferences("quanolin", Context.MODE_PRIVATE)
    }

    internal fun persistOrderBookAsync(book: OrderBook) {
        if (book.levels.isEmpty()) return
        cacheWriteScope.launch {
            try {
                marketCache.writeOrderBook(book)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                sendClientLog(
                    level = "warn",
                    area = "cache",
                    message = "五档缓存写入失败",
                    detail = "symbol=${book.symbol} message=${error.message.orEmpty()}"
                )
            }
        }
    }

    private fun persistWatchlistAsync(list: List<WatchStock>) {
        if (list.isEmpty()) return
        // The list is copied so the queued write and the snapshot are unaffected if the caller
        // changes its list later.
        val stocks = list.toList()
        prefs.edit {
            putString("startup_watchlist_snapshot_v1", watchlistJson(stocks).toString())
        }
        // 单调写入序号：排队中的写入若已被更新的快照取代则不再落盘
        val sequence = cacheWriteSequence.incrementAndGet()
        latestWatchlistCacheWrite.set(sequence)
        cacheWriteScope.launch {
            marketCache.writeQuotes(stocks) { latestWatchlistCacheWrite.get() == sequence }
        }
    }

    private suspend fun postJson(path: String, json: JSONObject): String = withContext(Dispatchers.IO) {
        request(method = "POST", path = path, body = json.toString())
    }

    internal fun putChartMemory(cacheKey: String, chart: StockChart, loadedAtMs: Long) {
        if (chart.points.isEmpty()) return
        chartMemoryCache[cacheKey] = ChartMemoryEntry(chart, loadedAtMs)
        // 超出上限时淘汰最早载入的一条
        if (chartMemoryCache.size > 96) {
            chartMemoryCache.entries
                .minByOrNull { it.value.loadedAtMs }
                ?.let { chartMemoryCache.remove(it.key, it.value) }
        }
    }

    internal fun putQuoteMemory(stock: WatchStock, loadedAtMs: Long) {
        val symbol = normalizeStockSymbol(stock.symbol)
        if (symbol.isBlank()) return
        quoteMemoryCache[symbol] = QuoteMemoryEntry(stock, loadedAtMs)
        // 超出上限时淘汰最早载入的一条
        if (quoteMemoryCache.size > 256) {
            quoteMemoryCache.entries
                .minByOrNull { it.value.loadedAtMs }
                ?.let { quoteMemoryCache.remove(it.key, it.value) }
        }
    }

    private fun putQuoteMemoryBatch(stocks: List<WatchStock>) {
        val now = System.currentTimeMillis()
        stocks.forEach { putQuoteMemory(it, now) }
    }

    private fun recordCanaryDiagnostic(message: String) {
        val key = "events"
        val prefs = appContext.getSharedPreferences("quanolin_canary_diagnostics", Context.MODE_PRIVATE)
        val previous = prefs.getString(key, "").orEmpty()
        val entry = "${SystemClock.elapsedRealtime()} $message"
        prefs.edit(commit = true) {
            // trim drops the leading newline when nothing was stored yet. takeLast keeps the
            // newest 8000 characters and may cut the oldest entry mid-line.
            putString(key, (previous + "\n" + entry).trim().takeLast(8_000))
        }
    }

    private fun request(
        method: String,
        path: String,
        body: String?,
        authenticated: Boolean = true,
        preemptibleMarketBackfill: Boolean = false,
        marketBackfillCall: AtomicReference<Call?>? = null
    ): String {
        // execute() blocks, so the main thread is refused up front.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("禁止在主线程执行同步网络请求: $method $path")
        }
        // A single id is shared by every endpoint attempt of this request, so the logs can be
        // correlated.
        val requestId = UUID.randomUUID().toString().replace("-", "")
        val endpoints = backendRequestEndpoints(method, path)
        // The generation is captured once, so any preemption during the loop is detected.
        val generationStart = marketBackfillPreemptionGeneration.get()
        var lastError: IOException? = null
        endpoints.forEachIndexed { index, endpoint ->
            try {
                // This is checked before every endpoint attempt, so a scroll that starts or a new
                // preemption between attempts stops the backfill before another call is issued.
                if (preemptibleMarketBackfill &&
                    (watchlistScrollActive.get() || marketBackfillPreemptionGeneration.get() != generationStart)
                ) {
                    throw MarketBackfillPreemptedException()
                }
                val call = apiHttpClient.newCall(
                    Request.Builder()
                        .url("$endpoint$path")
                        .header("Content-Type", "application/json; charset=utf-8")
                        .header("Accept", "application/json")
                        .header("X-QuanoLin-App", "android/${getAppVersion()}")
                        .header("X-Request-Id", requestId)
                        .apply {
                            if (authenticated && getAccountId().isNotBlank() && getAccountToken().isNotBlank()) {
                                header("X-QuanoLin-User", getAccountId())
                                header("X-QuanoLin-Token", getAccountToken())
                            }
                        }
                        .method(method, body?.toRequestBody(JSON_MEDIA_TYPE))
                        .build()
                )
                if (preemptibleMarketBackfill) {
                    // The call is published so that a preemption can cancel it while it is
                    // running.
                    this.marketBackfillCall.set(call)
                }
                // 同一槽位上的旧请求被新请求取代时取消
                marketBackfillCall?.getAndSet(call)?.cancel()
                try {
                    call.execute().use { response ->
                        val code = response.code
                        val rawBody = response.body?.string().orEmpty()
                        if (code in 200..299) {
                            // A blank 2xx body becomes "{}" so callers can always parse it as a
                            // JSONObject.
                            return rawBody.ifBlank { "{}" }
                        }
                        // 旧直连端点返回 404 且后面还有端点时，继续尝试下一个端点
                        if (endpoint != "https://203.0.113.10" || code != 404 || index >= endpoints.lastIndex) {
                            val message = friendlyHttpError(code, path, rawBody)
                            sendClientLog(
                                level = if (code >= 500) "error" else "warn",
                                area = "api",
                                message = message,
                                detail = "requestId=$requestId method=$method path=$path code=$code payloadLength=${rawBody.length}"
                            )
                            throw IllegalStateException(message)
                        }
                    }
                } finally {
                    if (preemptibleMarketBackfill) {
                        // compareAndSet clears the slot only if it still holds this call, so a
                        // newer call that already replaced it stays cancellable.
                        this.marketBackfillCall.compareAndSet(call, null)
                    }
                    marketBackfillCall?.compareAndSet(call, null)
                }
            } catch (error: InterruptedIOException) {
                lastError = error
                // Cancelling a preempted call surfaces here as an InterruptedIOException.
                // Rethrowing it as preempted keeps the loop from retrying on the next endpoint.
                if (preemptibleMarketBackfill &&
                    (watchlistScrollActive.get() || marketBackfillPreemptionGeneration.get() != generationStart)
                ) {
                    throw MarketBackfillPreemptedException()
                }
                // Other expected cancellations become CancellationException, so coroutine callers
                // treat them as cancellation rather than as network failure.
                if (isExpectedRequestCancellation(error)) {
                    throw CancellationException("请求已取消", error)
                }
            } catch (error: IOException) {
                lastError = error
            }
        }
        // Any InterruptedIOException that was not rethrown counts as a timeout. With no endpoints,
        // lastError stays null and the failure message is used.
        val timedOut = lastError is SocketTimeoutException || lastError is InterruptedIOException
        sendClientLog(
            level = "warn",
            area = "api",
            message = if (timedOut) "网络连接超时" else "网络连接失败",
            detail = "requestId=$requestId method=$method path=$path endpoints=${endpoints.size} error=${lastError?.javaClass?.simpleName.orEmpty()}"
        )
        throw IllegalStateException(
            if (timedOut) "网络连接超时，请稍后重试" else "网络连接失败，请检查网络后重试"
        )
    }

    internal fun requestStockChart(symbol: String, period: String, cacheKey: String): StockChart {
        val response = request(method = "GET", path = "/api/stocks/$symbol/chart?period=$period", body = null)
        val chart = parseStockChart(
            root = JSONObject(response),
            fallbackSymbol = symbol,
            fallbackPeriod = period
        )
        putChartMemory(
            cacheKey = cacheKey,
            chart = chart,
            loadedAtMs = System.currentTimeMillis()
        )
        persistChartAsync(chart)
        return chart
    }
}
