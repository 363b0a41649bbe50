package com.quanolin.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class ApiClient(context: Context) {
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { appContext.getSharedPreferences("quanolin_client", Context.MODE_PRIVATE) }
    private val secureAccountStore: SecureAccountStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SecureAccountStore(appContext) }
    private val marketCache: MarketCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MarketCache(appContext) }
    private val quoteMemoryCache = ConcurrentHashMap<String, QuoteMemoryEntry>()
    private val chartMemoryCache = ConcurrentHashMap<String, ChartMemoryEntry>()
    private val chartRequestLocks = ConcurrentHashMap<String, Mutex>()
    private val visibleChartPreloadSequence = AtomicLong()
    private val visibleChartPreloadAtMs = ConcurrentHashMap<String, Long>()
    private val watchlistScrollActive = AtomicBoolean()
    private val lastWatchlistInteractionAtMs = AtomicLong()
    private val orderBookMemoryCache = ConcurrentHashMap<String, OrderBookMemoryEntry>()
    private val orderBookRequestLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * Holds at most 512 pending writes. With DROP_OLDEST, trySend never fails or suspends, so
     * under overload the oldest unwritten snapshot is silently lost.
     */
    private val marketSnapshotWrites = Channel<PendingMarketSnapshotWrite>(MARKET_SNAPSHOT_WRITE_QUEUE_CAPACITY, BufferOverflow.DROP_OLDEST)
    private val marketSnapshotWriterStarted = AtomicBoolean()
    /**
     * Uses the default SUSPEND overflow, so with capacity 2 a third pending backfill batch makes
     * send() wait. This pushes back on the backfill producer instead of dropping data.
     */
    private val marketBackfillSnapshotWrites = Channel<List<MarketSnapshot>>(MARKET_BACKFILL_WRITE_QUEUE_CAPACITY)
    private val marketBackfillSnapshotWriterStarted = AtomicBoolean()
    private val marketBackfillCall = AtomicReference<Call?>(null)
    private val marketBackfillPreemptionGeneration = AtomicLong()
    private val marketBackfillPausedUntilMs = AtomicLong()
    private val visibleChartPreloadCall = AtomicReference<Call?>(null)
    private val secondaryChartWarmupCall = AtomicReference<Call?>(null)
    private val secondaryChartWarmupSequence = AtomicLong()
    /**
     * Each element is a whole list of stocks. When 64 lists are pending, the oldest list is
     * dropped as a unit.
     */
    private val quoteCacheWrites = Channel<List<WatchStock>>(QUOTE_CACHE_WRITE_QUEUE_CAPACITY, BufferOverflow.DROP_OLDEST)
    private val quoteCacheWriterStarted = AtomicBoolean()
    private val streamClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OkHttpClient() }
    private val apiHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .callTimeout(10L, TimeUnit.SECONDS)
            .build()
    }
    private val appVersion: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        runCatching {
            // Falls back to "unknown" when versionName is null or the lookup throws.
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName ?: "unknown"
        }.getOrDefault("unknown")
    }

    @Suppress("DEPRECATION")
    private val appVersionCode: Int by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        runCatching {
            val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            // longVersionCode exists from API 28. toInt() keeps only its low 32 bits. Any failure
            // yields 0.
            if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
        }.getOrDefault(0)
    }

    private suspend fun applyMarketChartPatch(snapshot: MarketSnapshot): StockChart? {
        // Returns null when the payload does not parse or has no points, and in that case no cache
        // is touched.
        val patch = runCatching { parseStockChart(JSONObject(snapshot.payload), snapshot.symbol, snapshot.period) }
            .getOrNull()
            ?.takeIf { it.points.isNotEmpty() }
            ?: return null
        val key = normalizeStockSymbol(snapshot.symbol) + ":" + snapshot.period
        // Merge onto the in-memory chart, or the cached one when memory has none.
        val base = chartMemoryCache[key]?.chart ?: marketCache.readChart(snapshot.symbol, snapshot.period)
        // With no base in memory or on disk, the patch becomes the whole chart.
        val merged = base?.let { mergeStockChartPatch(it, patch) } ?: patch
        putChartMemory(key, merged, System.currentTimeMillis())
        persistChartAsync(merged)
        return merged
    }

    private suspend fun applyMarketSnapshots(snapshots: List<MarketSnapshot>, allowChartFallback: Boolean = true) {
        if (snapshots.isEmpty()) return
        // Snapshots reach the disk cache before the memory caches are warmed.
        marketCache.writeSnapshots(snapshots)
        warmMarketSnapshotCaches(snapshots, allowChartFallback)
    }

    private fun warmMarketSnapshotCaches(snapshots: List<MarketSnapshot>, allowChartFallback: Boolean) {
        // The first pass keeps the last payload seen per symbol. The second pass applies only a
        // snapshot whose payload equals it, so the newest quote wins and is applied once.
        val remainingQuotes = HashMap<String, String>()
        val latestSupplementalChartPatches = HashMap<String, MarketSnapshot>()
        for (snapshot in snapshots) {
            if (snapshot.type != "quote") continue
            val symbol = normalizeStockSymbol(snapshot.symbol)
            remainingQuotes[symbol] = snapshot.payload
            val chart = runCatching { parseStockChart(JSONObject(snapshot.payload), snapshot.symbol, snapshot.period) }.getOrNull()
            if (chart != null && chart.points.isNotEmpty()) {
                chartsCommonKey(symbol, snapshot.period, chart)?.let { putChartMemory(it, chart, snapshot.time) }
            }
        }
        for (snapshot in snapshots) {
            if (snapshot.type != "quote") {
                if (snapshot.type == "chart") {
                    val key = normalizeStockSymbol(snapshot.symbol) + ":" + snapshot.period
                    val previous = latestSupplementalChartPatches[key]
                    // The newest chart patch per key is kept. Because of >=, a later snapshot with
                    // an equal time replaces the earlier one.
                    if (previous == null || snapshot.time >= previous.time) latestSupplementalChartPatches[key] = snapshot
                }
                continue
            }
            val symbol = normalizeStockSymbol(snapshot.symbol)
            // An earlier quote for the same symbol is skipped here, as is one already applied and
            // removed.
            if (remainingQuotes[symbol] != snapshot.payload) continue
            val parsed = runCatching { parseStock(JSONObject(snapshot.payload), JSONArray()) }.getOrNull() ?: continue
            putQuoteMemory(symbol, parsed, snapshot.time)
            remainingQuotes.remove(symbol)
        }
        for (snapshot in latestSupplementalChartPatches.values) {
            val normalized = normalizeStockSymbol(snapshot.symbol)
            runCatching { JSONObject(snapshot.payload) }.getOrNull()?.let { json ->
                mergeMemoryChartPatch(chartsCommonKey(normalized, snapshot.period, null), json)
            } ?: parseStockChart(JSONObject(snapshot.payload), snapshot.symbol, snapshot.period)?.takeIf { it.points.isNotEmpty() }?.let { chart ->
                chartsCommonKey(normalized, snapshot.period, chart)?.let { putChartMemory(it, chart, snapshot.time) }
            }
        }
    }

    private suspend fun awaitMarketBackfillIdle() {
        // Polls every 50 ms with no timeout. It returns only once backfill is idle, or throws if
        // the coroutine is cancelled during delay.
        while (!isMarketBackfillIdle()) {
            delay(50L)
        }
    }

    private fun backendRequestEndpoints(method: String, path: String): List<String> {
        // baseUrl is read once, so the whole list uses one value.
        val baseUrl = baseUrl
        if (!isSafeBackendFailoverRequest(method, path)) return listOf(baseUrl)
        // The configured backend first, then the other approved ones.
        return buildList {
            add(baseUrl)
            APPROVED_BACKEND_URLS.filterTo(this) { it != baseUrl }
        }
    }

    private fun decodeWebViewJson(raw: String): String {
        val trimmed = raw.trim()
        if (trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            // The WebView returns a JSON string literal; unescape it through JSONObject.
            return runCatching { JSONObject("{\"value\":$trimmed}").getString("value") }
                .getOrDefault(trimmed.trim('"'))
        }
        return trimmed
    }

    private fun deviceLogPrefix(): String {
        // Whitespace becomes "_" so the prefix stays space-separated key=value pairs, for example
        // "Pixel 7" becomes "Pixel_7".
        val device = (Build.MANUFACTURER + "/" + Build.MODEL).replace(Regex("\\s+"), "_")
        return "app=" + appVersion + " sdk=" + Build.VERSION.SDK_INT + " device=" + device
    }

    private fun discoverXueqiuWatchGroups(cookie: String, uid: String): List<Pair<Int, String>> {
        val userId = uid.takeIf { it.isNotBlank() }
        // The uid variants are left out when uid is blank. Candidates are tried in order.
        val candidates = listOfNotNull(
            "/v5/stock/portfolio/list.json?system=true",
            userId?.let { "/v5/stock/portfolio/list.json?uid=$it&system=true" },
            "/stock/portfolio/list.json?system=true",
            userId?.let { "/stock/portfolio/list.json?uid=$it&system=true" },
        )
        for (path in candidates) {
            // A thrown request or a verification payload moves on to the next path. The first
            // non-empty group list wins, with duplicates removed.
            val body = runCatching { requestXueqiu(path, cookie) }.getOrNull()
                ?.takeUnless { isXueqiuAccessVerificationPayload(it) }
                ?: continue
            val groups = parseXueqiuWatchGroups(body).takeIf { it.isNotEmpty() } ?: continue
            return groups.distinct()
        }
        // Default groups when no endpoint yields any.
        return listOf(Pair(1, "-1"), Pair(2, "-1"), Pair(3, "-1"))
    }

    private fun enqueueMarketSnapshotWrite(snapshot: MarketSnapshot, quote: WatchStock? = null, chart: StockChart? = null, book: OrderBook? = null) {
        startMarketSnapshotWriterIfNeeded()
        marketSnapshotWrites.trySend(PendingMarketSnapshotWrite(snapshot, quote, chart, book))
    }

    private suspend fun enqueueMarketBackfillSnapshotWrite(snapshots: List<MarketSnapshot>) {
        if (snapshots.isEmpty()) return
        startMarketBackfillSnapshotWriterIfNeeded()
        marketBackfillSnapshotWrites.send(snapshots)
    }

    private fun enqueueQuoteCacheWrite(stocks: List<WatchStock>) {
        // Empty lists return early, so they never start the writer.
        if (stocks.isEmpty()) return
        startQuoteCacheWriterIfNeeded()
        quoteCacheWrites.trySend(stocks)
    }

    private fun startMarketSnapshotWriterIfNeeded() {
        // compareAndSet lets only the first caller launch the loop. Later calls only enqueue.
        if (!marketSnapshotWriterStarted.compareAndSet(false, true)) return
        cacheWriteScope.launch {
            while (true) {
                val firstWrite = marketSnapshotWrites.receive()
                val fallbackGeneration: Long
                // fallbackGeneration is taken inside the mutex, so it is ordered against the other
                // writers' generations. The mutex is held through the 100 ms collection window,
                // which delays the other writers' batching.
                val writes = cacheWriteMutex.withLock {
                    fallbackGeneration = beginWatchlistCacheGeneration()
                    val batch = ArrayList<PendingMarketSnapshotWrite>()
                    batch.add(firstWrite)
                    if (MARKET_SNAPSHOT_WRITE_WINDOW_MS > 0L) kotlinx.coroutines.delay(MARKET_SNAPSHOT_WRITE_WINDOW_MS)
                    while (true) {
                        val pending = marketSnapshotWrites.tryReceive().getOrNull() ?: break
                        batch.add(pending)
                    }
                    batch
                }
                if (writes.isNotEmpty()) {
                    // The stream cursor is the newest positive snapshot time in the batch, for
                    // example times [0, 1700, 1650] give 1700. It is persisted before the cache
                    // write, and a batch with only zero times leaves it unchanged.
                    val latestStreamCursor = writes.asSequence()
                        .map { it.snapshot.time }
                        .filter { it > 0L }
                        .maxOrNull()
                        ?: 0L
                    if (latestStreamCursor > 0L) persistMarketStreamCursor(latestStreamCursor)
                    val snapshots = writes.map { it.snapshot }
                    marketCache.writeSnapshotsBatch(
                        snapshots = snapshots,
                        watchStocks = writes.mapNotNull { it.watchStock },
                        charts = writes.mapNotNull { it.chart },
                        books = writes.mapNotNull { it.book },
                        replace = false,
                        fallbackGeneration = fallbackGeneration,
                    )
                }
            }
        }
    }

    private fun startMarketBackfillSnapshotWriterIfNeeded() {
        if (!marketBackfillSnapshotWriterStarted.compareAndSet(false, true)) return
        cacheWriteScope.launch {
            while (true) {
                val writes = marketBackfillSnapshotWrites.receive()
                // Unlike the other writers, this one persists the cursor and writes the batch
                // while still holding cacheWriteMutex.
                cacheWriteMutex.withLock {
                    val latestStreamCursor = writes.asSequence()
                        .map { it.time }
                        .filter { it > 0L }
                        .maxOrNull()
                        ?: 0L
                    if (latestStreamCursor > 0L) persistMarketStreamCursor(latestStreamCursor)
                    marketCache.writeSnapshotsBatch(
                        snapshots = writes,
                        watchStocks = emptyList(),
                        charts = emptyList(),
                        books = emptyList(),
                    )
                }
            }
        }
    }

    private fun startQuoteCacheWriterIfNeeded() {
        if (!quoteCacheWriterStarted.compareAndSet(false, true)) return
        cacheWriteScope.launch {
            while (true) {
                val firstWrites = quoteCacheWrites.receive()
                val fallbackGeneration: Long
                val writes = cacheWriteMutex.withLock {
                    fallbackGeneration = beginWatchlistCacheGeneration()
                    // Copying keeps addAll from changing the list the caller sent.
                    val batch = ArrayList(firstWrites)
                    if (QUOTE_CACHE_WRITE_WINDOW_MS > 0L) kotlinx.coroutines.delay(QUOTE_CACHE_WRITE_WINDOW_MS)
                    while (true) {
                        val pendingWrites = quoteCacheWrites.tryReceive().getOrNull() ?: break
                        batch.addAll(pendingWrites)
                    }
                    batch
                }
                if (writes.isNotEmpty()) {
                    marketCache.writeWatchStocks(writes, replace = false, fallbackGeneration = fallbackGeneration)
                }
            }
        }
    }

    private fun persistQuoteAsync(stock: WatchStock) {
        enqueueQuoteCacheWrite(listOf(stock))
    }

    private fun persistChartMarketSnapshotAsync(symbol: String, period: String, chart: StockChart, updatedAt: Long) {
        enqueueMarketSnapshotWrite(chart.toMarketSnapshot(symbol, period, updatedAt), chart = chart)
    }

    companion object {
        private const val CHART_MEMORY_MAX_ENTRIES = 96
        private const val MARKET_BACKFILL_WRITE_QUEUE_CAPACITY = 2
        private const val MARKET_SNAPSHOT_WRITE_QUEUE_CAPACITY = 512
        private const val MARKET_SNAPSHOT_WRITE_WINDOW_MS = 100L
        private const val MARKET_STREAM_CURSOR_KEY = "market_stream_cursor"
        private const val ORDER_BOOK_MEMORY_FRESH_MS = 1200L
        private const val QUOTE_CACHE_SCROLL_POLL_MS = 50L
        private const val QUOTE_CACHE_WRITE_QUEUE_CAPACITY = 64
        private const val QUOTE_CACHE_WRITE_WINDOW_MS = 100L
        private const val QUOTE_MEMORY_FRESH_MS = 15000L
        private const val QUOTE_MEMORY_MAX_ENTRIES = 256
        private const val STOCK_DETAIL_BACKFILL_PAUSE_MS = 3000L
        private const val VISIBLE_STOCK_CHART_PRELOAD_COOLDOWN_MS = 120000L
        private const val VISIBLE_STOCK_CHART_PRELOAD_LIMIT = 12

        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        /**
         * These are shared by every ApiClient instance, so cache writes are serialized
         * process-wide. The scope is never cancelled, so the writer loops live as long as the
         * process.
         */
        private val cacheWriteScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private val cacheWriteMutex = Mutex()
        private val cacheWriteSequence = AtomicLong()
        private val latestWatchlistCacheWrite = AtomicLong()
        private val latestChartCacheWrites = ConcurrentHashMap<String, Long>()

        // Single daemon thread; the oldest queued log task is dropped when the queue is full.
        private val clientLogExecutor = ThreadPoolExecutor(
            1,
            1,
            30L,
            TimeUnit.SECONDS,
            ArrayBlockingQueue(64),
            { runnable ->
                val thread = Thread(runnable, "quanolin-client-log")
                thread.isDaemon = true
                thread
            },
            ThreadPoolExecutor.DiscardOldestPolicy(),
        ).apply { allowCoreThreadTimeOut(true) }
    }
}
