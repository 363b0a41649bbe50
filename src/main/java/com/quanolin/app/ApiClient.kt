/*
 * Connects the app to its own backend and to Xueqiu. It sends blocking OkHttp requests, failing
 * over across approved endpoints where that is allowed, and turns the JSON replies into model
 * objects. Quotes, charts and order books are kept in bounded in-memory maps and in MarketCache.
 * Disk writes go through three lazily started writer coroutines fed by channels; each merges
 * updates for about 100 ms and takes the shared cacheWriteMutex. Background market backfill can be
 * preempted: scrolling the watchlist or opening a stock detail bumps a generation counter and
 * cancels the call in flight, and backfill waits for a quiet window. Xueqiu watchlists and
 * followed cubes are read on the device with the user's cookie and then posted to the backend.
 */
package com.quanolin.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.edit
import java.io.IOException
import java.io.InterruptedIOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import org.json.JSONArray
import org.json.JSONObject


/**
 * Only the application context is kept, so an instance can outlive the Activity that built it.
 * Most fields are lazy with SYNCHRONIZED mode, atomics or concurrent maps because members are
 * called from the main thread, from IO dispatcher threads and from the cache-writer coroutines at
 * the same time.
 */
class ApiClient(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Opened on first access. SYNCHRONIZED lazy mode makes concurrent first callers share a single
     * instance instead of racing to create two.
     */
    internal val prefs: SharedPreferences by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { appContext.getSharedPreferences("quanolin", Context.MODE_PRIVATE) }
    /**
     * Holds the account token apart from the plain preferences. accountToken reads it on every
     * access, so a clear or save takes effect on the next request.
     */
    private val secureAccountStore: SecureAccountStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SecureAccountStore(appContext) }
    internal val marketCache: MarketCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MarketCache(appContext) }
    /**
     * Keyed by normalized stock symbol. putQuoteMemory caps the map at 256 entries by evicting the
     * entry with the oldest load time.
     */
    internal val quoteMemoryCache = ConcurrentHashMap<String, QuoteMemoryEntry>()
    /**
     * Keyed by "SYMBOL:period", the same format used by applyMarketChartPatch,
     * warmMarketSnapshotCaches and persistChartAsync. putChartMemory caps it at 96 entries.
     */
    internal val chartMemoryCache = ConcurrentHashMap<String, ChartMemoryEntry>()
    internal val chartRequestLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * Bumped by prioritizeStockDetailLoading and by setWatchlistScrolling(true). Work started
     * under an older number can compare it with the current value and see that it has been
     * superseded.
     */
    internal val visibleChartPreloadSequence = AtomicLong()
    internal val visibleChartPreloadAtMs = ConcurrentHashMap<String, Long>()
    /**
     * True while the watchlist is scrolling. In that state isMarketBackfillIdle is false,
     * preemptible requests abort, and the quote cache writer holds its batch back.
     */
    private val watchlistScrollActive = AtomicBoolean()
    /**
     * elapsedRealtime of the last scroll start or stop. Backfill stays paused until 500 ms after
     * this moment.
     */
    private val lastWatchlistInteractionAtMs = AtomicLong()
    internal val orderBookMemoryCache = ConcurrentHashMap<String, OrderBookMemoryEntry>()
    internal val orderBookRequestLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * Feeds the market snapshot writer. With capacity 512 and DROP_OLDEST, trySend never suspends;
     * when the queue is full, the oldest queued write is lost instead of the new one.
     */
    private val marketSnapshotWrites = Channel<PendingMarketSnapshotWrite>(MARKET_SNAPSHOT_WRITE_QUEUE_CAPACITY, BufferOverflow.DROP_OLDEST)
    private val marketSnapshotWriterStarted = AtomicBoolean()
    /**
     * Capacity 2 with the default overflow policy, so send suspends the backfill producer once two
     * batches are waiting. Backfill fetching is therefore paced by how fast the writer can reach
     * disk.
     */
    private val marketBackfillSnapshotWrites = Channel<List<MarketSnapshot>>(MARKET_BACKFILL_WRITE_QUEUE_CAPACITY)
    private val marketBackfillSnapshotWriterStarted = AtomicBoolean()
    /**
     * Slot for the preemptible backfill call in flight. request stores the call here so
     * prioritizeStockDetailLoading and setWatchlistScrolling can cancel it.
     */
    private val marketBackfillCall = AtomicReference<Call?>(null)
    // 每次抢占自增，进行中的补取请求据此判断自己是否已被取代
    private val marketBackfillPreemptionGeneration = AtomicLong()
    /**
     * elapsedRealtime deadline until which backfill counts as busy. prioritizeStockDetailLoading
     * sets it 3 s ahead.
     */
    private val marketBackfillPausedUntilMs = AtomicLong()
    /**
     * Cancellation slot for the visible-chart preload call, emptied and cancelled through
     * getAndSet(null) on priority changes.
     */
    internal val visibleChartPreloadCall = AtomicReference<Call?>(null)
    internal val secondaryChartWarmupCall = AtomicReference<Call?>(null)
    internal val secondaryChartWarmupSequence = AtomicLong()
    /**
     * Quote batches for the quote cache writer. Capacity 64 with DROP_OLDEST, so a flood of
     * updates discards the oldest batches rather than blocking callers.
     */
    private val quoteCacheWrites = Channel<List<WatchStock>>(QUOTE_CACHE_WRITE_QUEUE_CAPACITY, BufferOverflow.DROP_OLDEST)
    private val quoteCacheWriterStarted = AtomicBoolean()
    /**
     * Used by request for backend calls. The 10 s callTimeout bounds the whole call, including
     * redirects and the body read, and not just each phase. A timeout surfaces as an
     * InterruptedIOException that request treats as a failed endpoint.
     */
    private val apiHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .callTimeout(10L, TimeUnit.SECONDS)
            .build()
    }
    /**
     * Sent in the X-QuanoLin-App header and in log prefixes. If the package lookup throws or the
     * version name is null, the value is "unknown".
     */
    private val appVersion: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        runCatching {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName ?: "unknown"
        }.getOrDefault("unknown")
    }

    @Suppress("DEPRECATION")
    private val appVersionCode: Int by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        runCatching {
            val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
        }.getOrDefault(0)
    }

    /**
     * Applies one chart snapshot as an incremental patch. It returns null when the payload is not
     * valid JSON, has no points, or names another symbol (parseStockChart throws, and runCatching
     * turns that into null). Otherwise it returns the merged chart after storing it in memory and
     * queueing a disk write.
     */
    internal suspend fun applyMarketChartPatch(snapshot: MarketSnapshot): StockChart? {
        val patch = runCatching { parseStockChart(JSONObject(snapshot.payload), snapshot.symbol, snapshot.period) }
            .getOrNull()
            ?.takeIf { it.points.isNotEmpty() }
            ?: return null
        // Same key format as chartMemoryCache. For example, symbol "sh600000" and period "day"
        // give the normalized symbol, a colon, then "day".
        val key = normalizeStockSymbol(snapshot.symbol) + ":" + snapshot.period
        // Merge onto the in-memory chart, or the cached one when memory has none.
        val base = chartMemoryCache[key]?.chart ?: marketCache.readChart(snapshot.symbol, snapshot.period)
        // With no base chart in memory or on disk, the patch itself becomes the stored chart.
        val merged = base?.let { mergeStockChartPatch(it, patch) } ?: patch
        putChartMemory(key, merged, System.currentTimeMillis())
        persistChartAsync(merged)
        return merged
    }

    /**
     * The raw snapshots are written to disk first, and this call suspends on that write. The
     * memory caches are warmed afterwards from the same list. allowChartFallback is passed as
     * warmMarketSnapshotCaches' applyGenerations flag, so false skips the chart branch there.
     */
    internal suspend fun applyMarketSnapshots(snapshots: List<MarketSnapshot>, allowChartFallback: Boolean = true) {
        if (snapshots.isEmpty()) return
        marketCache.writeSnapshots(snapshots)
        warmMarketSnapshotCaches(snapshots, allowChartFallback)
    }

    /**
     * Polls every 50 ms and has no timeout. It returns only once isMarketBackfillIdle is true, and
     * cancelling the calling coroutine ends the wait at the delay.
     */
    private suspend fun awaitMarketBackfillIdle() {
        while (!isMarketBackfillIdle()) {
            delay(50L)
        }
    }

    /**
     * Returns only the configured base URL unless isSafeBackendFailoverRequest accepts this method
     * and path and the base is not a loopback URL. In that case the list is the base followed by
     * every other approved URL in APPROVED_BACKEND_URLS order, so each host is tried once.
     */
    private fun backendRequestEndpoints(method: String, path: String): List<String> {
        val baseUrl = baseUrl
        if (!isSafeBackendFailoverRequest(method, path) || isLoopbackBackendUrl(baseUrl)) return listOf(baseUrl)
        // The configured backend first, then the other approved ones.
        return buildList {
            add(baseUrl)
            APPROVED_BACKEND_URLS.filterTo(this) { it != baseUrl }
        }
    }

    /**
     * Example: the WebView returns the literal "{\"a\":1}" with surrounding quotes; wrapping it as
     * the value of a JSON object and reading it back yields {"a":1}. If that unescape fails, the
     * outer quotes are stripped instead. Unquoted input is returned trimmed.
     */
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
        // Runs of whitespace in the manufacturer and model become underscores, so the prefix stays
        // a list of space-separated key=value pairs.
        val device = (Build.MANUFACTURER + "/" + Build.MODEL).replace(Regex("\\s+"), "_")
        return "app=" + appVersion + " sdk=" + Build.VERSION.SDK_INT + " device=" + device
    }

    /**
     * Tries the candidate list endpoints in order and returns the groups from the first one that
     * parses to a non-empty list. Request failures, verification pages and empty results move on
     * to the next path. With a blank uid, only the two system paths are tried. Each pair holds the
     * Int group category and the group id string.
     */
    private fun discoverXueqiuWatchGroups(cookie: String, uid: String): List<Pair<Int, String>> {
        val userId = uid.takeIf { it.isNotBlank() }
        val candidates = listOfNotNull(
            "/v5/stock/portfolio/list.json?system=true",
            userId?.let { "/v5/stock/portfolio/list.json?uid=$it&system=true" },
            "/stock/portfolio/list.json?system=true",
            userId?.let { "/stock/portfolio/list.json?uid=$it&system=true" },
        )
        for (path in candidates) {
            val body = runCatching { requestXueqiu(path, cookie) }.getOrNull()
                ?.takeUnless { isXueqiuAccessVerificationPayload(it) }
                ?: continue
            val groups = parseXueqiuWatchGroups(body).takeIf { it.isNotEmpty() } ?: continue
            return groups.distinct()
        }
        // Default groups when no endpoint yields any.
        return listOf(Pair(1, "-1"), Pair(2, "-1"), Pair(3, "-1"))
    }

    /**
     * Starts the writer on first use. trySend's result is ignored because a DROP_OLDEST channel
     * does not reject on a full queue.
     */
    internal fun enqueueMarketSnapshotWrite(snapshot: MarketSnapshot, quote: WatchStock? = null, chart: StockChart? = null, orderBook: OrderBook? = null) {
        startMarketSnapshotWriterIfNeeded()
        marketSnapshotWrites.trySend(PendingMarketSnapshotWrite(snapshot, quote, chart, orderBook))
    }

    /**
     * Empty batches are skipped. send may suspend here because the backfill channel holds only two
     * batches; that is the backpressure on backfill.
     */
    internal suspend fun enqueueMarketBackfillSnapshotWrite(snapshots: List<MarketSnapshot>) {
        if (snapshots.isEmpty()) return
        startMarketBackfillSnapshotWriterIfNeeded()
        marketBackfillSnapshotWrites.send(snapshots)
    }

    /**
     * Empty lists are never queued. Later batches for the same symbol replace earlier ones inside
     * the writer's merge window.
     */
    internal fun enqueueQuoteCacheWrite(stocks: List<WatchStock>) {
        if (stocks.isEmpty()) return
        startQuoteCacheWriterIfNeeded()
        quoteCacheWrites.trySend(stocks)
    }


    /**
     * All three conditions must hold. Example: the last interaction was at elapsed 1000 and no
     * pause is set; at 1400 the gap is 400 ms, so backfill is not idle, and at 1500 it is.
     */
    private fun isMarketBackfillIdle(): Boolean {
        return !watchlistScrollActive.get() &&
            SystemClock.elapsedRealtime() >= marketBackfillPausedUntilMs.get() &&
            SystemClock.elapsedRealtime() - lastWatchlistInteractionAtMs.get() >= 500L
    }

    // Xueqiu answers with an HTML challenge page instead of JSON when it wants the user to verify access.
    private fun isXueqiuAccessVerificationPayload(text: String): Boolean {
        // Only the first 300 characters are checked, lowercased with the root locale so the HTML
        // prefixes match whatever the device language is.
        val head = text.trim().take(300).lowercase(Locale.ROOT)
        // && binds tighter than ||, so the "302 found" title and "openresty" checks together form
        // one alternative, next to the session-recovery test and the two HTML prefixes.
        return xueqiuPayloadNeedsSessionRecovery(text) || head.startsWith("<!doctype") ||
            head.startsWith("<html") ||
            head.contains("<title>302 found</title>") && head.contains("openresty")
    }

    /**
     * Reads a cube's show, current-rebalancing and history JSON from Xueqiu and combines them into
     * one object. A request error or unparsable body is logged and that part is left out. A
     * verification page is also left out but is remembered for the error message. It throws
     * IllegalStateException when the combined JSON has none of the holdings-related keys.
     */
    internal fun fetchXueqiuCubePayloadOnDevice(cubeSymbol: String, accountId: String): String {
        val symbol = normalizeCubeSymbol(cubeSymbol)
        var authDeferredError = false
        val payloads = mapOf(
            "show" to "/cubes/show.json?symbol=$symbol",
            "current" to "/cubes/rebalancing/current.json?cube_symbol=$symbol",
            "history" to "/cubes/rebalancing/history.json?cube_symbol=$symbol&count=20&page=1",
        ).mapNotNull { (key, path) ->
            runCatching {
                // accountId is forwarded as requestXueqiu's cookie argument, so it becomes the
                // Cookie header.
                requestXueqiu(path, accountId)
            }.onFailure { error ->
                sendClientLog("warn", "monitor", "手机端雪球组合请求失败", "symbol=$symbol path=$path error=${error.javaClass.simpleName}")
            }.getOrNull()?.let { text ->
                if (isXueqiuAccessVerificationPayload(text)) {
                    authDeferredError = true
                    sendClientLog("warn", "monitor", "雪球组合要求访问验证", "symbol=$symbol path=$path bytes=${text.length}")
                    null
                } else {
                    runCatching { JSONObject(text) }
                        .onFailure {
                            sendClientLog("warn", "monitor", "雪球组合响应无法解析", "symbol=$symbol path=$path bytes=${text.length}")
                        }
                        .getOrNull()
                        ?.let { key to it }
                }
            }
        }.toMap()
        val show = payloads["show"]
        val current = payloads["current"]
        val history = payloads["history"]
        // The show object is the base. current is nested under "current", and the history arrays
        // are copied onto the top level under their own keys.
        val combined = JSONObject(show?.toString() ?: "{}")
        current?.let { combined.put("current", it) }
        history?.optJSONArray("list")?.let { combined.put("list", it) }
        history?.optJSONArray("rebalancing_histories")?.let { combined.put("rebalancing_histories", it) }
        // A plain substring test on the serialized JSON, case-insensitive, so any of the three
        // keys at any depth counts as a snapshot.
        val isSnapshot = combined.toString().let { text ->
            text.contains("\"holdings\"", ignoreCase = true) ||
                text.contains("\"rebalancing_histories\"", ignoreCase = true) ||
                text.contains("\"target_weight\"", ignoreCase = true)
        }
        // The verification message wins when any of the three responses was a verification page;
        // otherwise the generic no-holdings message is used.
        check(isSnapshot) { if (authDeferredError) "雪球要求访问验证，请在“我的”打开雪球页面完成验证" else "没有读到组合持仓" }
        return combined.toString()
    }

    /**
     * Returns an empty list without any request when the user id fails isValidXueqiuUserId.
     * Otherwise it gathers cube candidates from each followed-cube path, deduplicated by symbol
     * with the first occurrence kept.
     */
    private fun fetchXueqiuFollowedCubesOnDevice(accountId: String, userId: String): List<XueqiuCubeCandidate> {
        if (!isValidXueqiuUserId(userId)) return emptyList()
        var loadedCount = 0
        var authDeferredError = false
        val candidates = xueqiuFollowedCubePaths().flatMap { path ->
            runCatching { requestXueqiu(path, accountId) }
                .onFailure { error ->
                    sendClientLog(
                        "warn",
                        "monitor",
                        "手机端雪球关注组合请求失败",
                        "path=$path error=${error.javaClass.simpleName}",
                    )
                }
                .getOrNull()
                ?.let {
                    // A verification-looking response is still parsed if it contains "ZH"
                    // anywhere, since it may carry cube symbols after all.
                    if (isXueqiuAccessVerificationPayload(it) && !it.contains("ZH")) {
                        authDeferredError = true
                        sendClientLog("warn", "monitor", "雪球关注组合要求访问验证", "path=$path bytes=${it.length}")
                        return@flatMap emptyList()
                    }
                    // parseXueqiuCategoryOneFollowedCubes throws when there is no "stocks" array.
                    // That failure is logged and counts as not loaded. A successful parse counts
                    // as loaded even when it finds no cubes.
                    runCatching { parseXueqiuCategoryOneFollowedCubes(it) }
                        .onFailure { error ->
                            sendClientLog(
                                "warn",
                                "monitor",
                                "雪球关注组合响应不匹配",
                                "path=$path error=${error.javaClass.simpleName}",
                            )
                        }
                        .getOrNull()
                        ?.also { loadedCount += 1 }
                        .orEmpty()
                }
                .orEmpty()
        }
        // No path parsed at all means failure. The verification message is thrown first when any
        // path hit a verification page; otherwise the second check throws the unavailable message.
        if (loadedCount == 0) {
            check(!authDeferredError) { "雪球要求访问验证，请在“我的”打开雪球页面完成验证" }
            check(false) { "雪球关注组合暂时不可用" }
        }
        // Folding into a LinkedHashMap with putIfAbsent keeps each symbol's first candidate and
        // the original order.
        return candidates
            .fold(LinkedHashMap<String, XueqiuCubeCandidate>()) { acc, candidate ->
                acc.apply {
                    putIfAbsent(candidate.symbol, candidate)
                }
            }
            .values
            .toList()
    }

    /**
     * Reads the main watchlist group and, when isCompleteXueqiuWatchlistResponse does not accept
     * its size against cachedCount, discovers the other groups and reads them as well. Results are
     * merged, rows with a blank symbol are dropped, and duplicates by normalized symbol keep the
     * first.
     */
    internal fun fetchXueqiuWatchlistOnDevice(accountId: String, userId: String, cachedCount: Int): List<WatchStock> {
        var groupCount = 0
        var authDeferredError = false

        // Tries each attempt path until one returns a non-empty stock list. Failed requests are
        // logged, verification pages set the flag, and if every path fails the result is an empty
        // list. groupCount counts groups attempted, not groups that returned stocks.
        fun fetchGroup(pid: Int, category: String): List<WatchStock> {
            groupCount += 1
            return xueqiuWatchlistAttemptPaths(pid, category, userId)
                .firstNotNullOfOrNull { path ->
                    runCatching { requestXueqiu(path, accountId) }
                        .onFailure { error ->
                            sendClientLog("warn", "watchlist", "手机端雪球自选请求失败", "path=$path error=${error.javaClass.simpleName}")
                        }
                        .getOrNull()
                        ?.let { payload ->
                            if (isXueqiuAccessVerificationPayload(payload)) {
                                authDeferredError = true
                                return@firstNotNullOfOrNull null
                            }
                            parseXueqiuWatchStocks(payload).takeIf { it.isNotEmpty() }
                        }
                }
                .orEmpty()
        }

        val stocks = buildList {
            val mainStocks = fetchGroup(1, "-1")
            var discoveredGroups = false
            if (isCompleteXueqiuWatchlistResponse(mainStocks.size, cachedCount)) {
                addAll(mainStocks)
            } else {
                addAll(mainStocks)
                discoveredGroups = true
            }
            if (discoveredGroups) {
                // The main group's pair is filtered out because it was already fetched above.
                discoverXueqiuWatchGroups(accountId, userId)
                    .filterNot { (pid, category) -> pid == 1 && category == "-1" }
                    .forEach { (pid, category) -> addAll(fetchGroup(pid, category)) }
            }
        }.filter { it.symbol.isNotBlank() }
            .distinctBy { normalizeStockSymbol(it.symbol) }

        // An empty result throws only when some response was a verification page. An empty result
        // without one is returned as is.
        if (stocks.isEmpty() && authDeferredError) {
            check(false) { "雪球要求访问验证，请在“我的”打开雪球页面完成验证" }
        }
        if (stocks.isNotEmpty()) {
            sendClientLog("info", "watchlist", "手机端读到雪球自选", "groups=$groupCount cached=$cachedCount unique=${stocks.size}")
        }
        return stocks
    }

    /**
     * Maps an HTTP failure to a user-facing message. The order matters: the credential-specific
     * 401 comes before the generic 401. A 404 on a stock path gets the market-data message.
     * Anything else uses the body's "message" field, or a generic text with the status. Example:
     * 500 with a non-JSON body gives the generic text ending in "HTTP 500".
     */
    private fun friendlyHttpError(status: Int, path: String, body: String): String {
        if (status == 401 && path == "/api/xueqiu/credential") {
            return "未识别到雪球账号。请先在下方网页完成登录，再点击保存。"
        }
        if (status == 401) {
            return "请先绑定雪球账号后使用雪屋。"
        }
        if (path.startsWith("/api/stocks/") && status == 404) {
            return stockMarketDataUnavailableMessage()
        }
        return runCatching {
            JSONObject(body).optString("message").takeIf(String::isNotBlank)
        }.getOrNull() ?: "请求失败，请稍后再试（HTTP $status）"
    }

    /**
     * Read from preferences on every access, so clearAccount and saveAccount affect the very next
     * request.
     */
    private val accountId: String get() = prefs.getString("account_id", "").orEmpty()

    private val accountToken: String get() = secureAccountStore.token()

    /**
     * Evaluated on every request, so setBackendUrl takes effect on the next call without
     * rebuilding the HTTP client.
     */
    private val baseUrl: String
        get() {
            // A stored URL is used only if it is in APPROVED_BACKEND_URLS or is a loopback URL;
            // anything else falls back to the default.
            val storedUrl = prefs
                .getString("backend_url", "https://203.0.113.10")
                ?.takeIf { APPROVED_BACKEND_URLS.contains(it) || isLoopbackBackendUrl(it) }
            return storedUrl ?: "https://203.0.113.10"
        }

    /**
     * Accepts SH/SZ/BJ plus six digits, HK plus five digits, or one to eight uppercase letters and
     * dots. Examples: "SH600000", "HK00700" and "BRK.B" match; "sh600000" and "600000" do not.
     */
    private fun looksLikeTradableSymbol(value: String): Boolean {
        return Pattern.compile("(SH|SZ|BJ)\\d{6}").matcher(value).matches() || Pattern.compile("HK\\d{5}")
            .matcher(value)
            .matches()
            || Pattern.compile("[A-Z.]{1,8}").matcher(value).matches()
    }

    /**
     * One snapshot per bound account, so switching accounts does not show another account's cubes.
     * With no account the key ends in "unbound".
     */
    private fun monitorSnapshotKey(): String {
        val scope = accountId.ifBlank { "unbound" }
        return "monitor_healthy_snapshot_$scope"
    }

    /**
     * Parses the backend's sync reply, filling in defaults for missing status and message. As a
     * side effect it stores the cubes as the healthy monitor snapshot, which
     * persistHealthyMonitorSnapshot does only when every cube is "ok".
     */
    internal fun parseCubeSync(text: String): CubeSync {
        val json = JSONObject(text)
        val cubesArray = json.optJSONArray("cubes") ?: JSONArray()
        val cubes = parseCubes(cubesArray)
        return CubeSync(
            status = json.optString("status", "unknown"),
            message = json.optString("message", "组合同步完成"),
            cubes = cubes,
            updatedAt = json.optString("updatedAt").takeIf(String::isNotBlank),
            diagnostics = json.optString("diagnostics"),
        ).apply {
            persistHealthyMonitorSnapshot(cubes)
        }
    }


    /**
     * getJSONObject throws on a non-object element, which fails the whole parse. Blank optional
     * timestamps become null, and a missing name falls back to the symbol.
     */
    private fun parseCubes(array: JSONArray): List<CubeSummary> =
        (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            CubeSummary(
                item.optString("symbol"),
                item.optString("name", item.optString("symbol")),
                item.optString("status", "unknown"),
                item.optString("lastCheckedAt").takeUnless { it.isBlank() },
                item.optInt("holdingCount"),
                item.optDouble("totalWeight"),
                item.optInt("rebalanceCount"),
                item.optInt("todayRebalanceCount"),
                item.optString("todayRebalanceSummary"),
                item.optString("latestRebalanceAt").takeUnless { it.isBlank() },
                item.optString("sourceType", "xueqiu_followed"),
                item.optInt("consecutiveFailures"),
                item.optString("lastSuccessAt").takeUnless { it.isBlank() },
                item.optString("relayStatus", "unknown"),
                item.optString("relayObservedAt").takeUnless { it.isBlank() }
            )
        }

    internal fun parseMarketInstrument(obj: JSONObject): MarketInstrument =
        MarketInstrument(
            obj.optString("symbol"),
            obj.optString("name"),
            obj.optString("nameEn"),
            obj.optString("exchange"),
            obj.optString("region"),
            obj.optString("assetType")
        )

    /**
     * Any non-object element makes getJSONObject throw, which aborts the whole list.
     */
    internal fun parseMarketInstruments(array: JSONArray): List<MarketInstrument> =
        (0 until array.length()).map { index -> parseMarketInstrument(array.getJSONObject(index)) }

    /**
     * The symbol is normalized and dataset and period are lowercased, so rows match the "quote",
     * "depth" and "chart" branches in warmMarketSnapshotCaches and the merge keys used by the
     * snapshot writer. A missing generation reads as 0, status as "ready" and capability as
     * "supported".
     */
    internal fun parseMarketSnapshots(array: JSONArray): List<MarketSnapshot> =
        (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            MarketSnapshot(
                normalizeStockSymbol(item.optString("symbol")),
                item.optString("dataset").lowercase(Locale.ROOT),
                item.optString("period").lowercase(Locale.ROOT),
                item.optLong("generation"),
                item.optString("sourceAt"),
                item.optString("serverAt"),
                item.optString("status", "ready"),
                item.optString("capability", "supported"),
                // The payload may be an object or an array; keep it as raw JSON text.
                item.optJSONObject("payload")?.toString()
                    ?: item.optJSONArray("payload")?.toString()
                    ?: "{}"
            )
        }

    /**
     * A missing "levels" array gives an order book with no levels. The symbol check below throws
     * IllegalStateException, which callers that wrap this in runCatching treat as no data.
     */
    internal fun parseOrderBook(obj: JSONObject, symbol: String): OrderBook {
        val levels = obj.optJSONArray("levels") ?: JSONArray()
        val book = OrderBook(
            obj.optString("symbol"),
            (0 until levels.length()).map { index ->
                val level = levels.getJSONObject(index)
                OrderBookLevel(
                    level.optString("level"),
                    level.optDouble("bidPrice"),
                    level.optDouble("bidVolume"),
                    level.optDouble("askPrice"),
                    level.optDouble("askVolume")
                )
            },
            obj.optString("message")
        )
        // Reject a response that belongs to a different symbol than the one requested.
        check(normalizeStockSymbol(book.symbol) == normalizeStockSymbol(symbol)) {
            "\u4e94\u6863\u6807\u7684\u6821\u9a8c\u5931\u8d25"
        }
        return book
    }

    /**
     * A blank string parses as an empty object, which yields a profile with loggedIn false and
     * empty fields.
     */
    internal fun parseProfile(raw: String): XueqiuProfile {
        val obj = JSONObject(raw.ifBlank { "{}" })
        return XueqiuProfile(
            obj.optBoolean("loggedIn"),
            obj.optString("accountId"),
            obj.optString("accountToken"),
            obj.optString("userId"),
            obj.optString("screenName"),
            obj.optString("description"),
            obj.optString("avatarUrl")
        )
    }

    private fun parseRebalanceDetails(array: JSONArray): List<RebalanceTrade> =
        (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            RebalanceTrade(
                item.optString("action"),
                item.optString("stockName"),
                item.optString("stockSymbol"),
                item.optDouble("previousWeight"),
                item.optDouble("targetWeight"),
                item.optDouble("weightChange"),
                item.optDouble("price")
            )
        }

    /**
     * Missing fields default to enabled and a 30-minute cooldown. A blank last-trigger time
     * becomes null.
     */
    internal fun parseStockAlert(obj: JSONObject): StockAlert =
        StockAlert(
            obj.optString("id"),
            obj.optString("symbol"),
            obj.optString("alertType"),
            obj.optDouble("thresholdValue"),
            obj.optBoolean("enabled", true),
            obj.optInt("cooldownMinutes", 30),
            obj.optString("lastTriggeredAt").takeUnless { it.isBlank() }
        )

    /**
     * The period comes from the reply when present and from requestedPeriod otherwise. For
     * "five_day", points are cut to the last five trading days and then downsampled. Missing
     * numeric fields become NaN, as org.json's optDouble does.
     */
    internal fun parseStockChart(obj: JSONObject, symbol: String, requestedPeriod: String): StockChart {
        val points = obj.optJSONArray("points") ?: JSONArray()
        val period = obj.optString("period", requestedPeriod)
        val chartPoints = (0 until points.length()).map { index ->
            val point = points.getJSONObject(index)
            StockChartPoint(
                point.optString("time"),
                point.optDouble("open"),
                point.optDouble("close"),
                point.optDouble("high"),
                point.optDouble("low"),
                point.optDouble("volume")
            )
        }
        val chart = StockChart(
            obj.optString("symbol"),
            period,
            if (period == "five_day") {
                downsampleFiveDayChartPoints(lastFiveTradingDaysChartPoints(chartPoints))
            } else {
                chartPoints
            },
            obj.optString("message")
        )
        // Reject a response that belongs to a different symbol than the one requested.
        check(normalizeStockSymbol(chart.symbol) == normalizeStockSymbol(symbol)) {
            "\u884c\u60c5\u6807\u7684\u6821\u9a8c\u5931\u8d25"
        }
        return chart
    }

    /**
     * A missing color falls back to the fixed default color string, and a missing sort order to 0.
     */
    internal fun parseTag(obj: JSONObject): WatchlistTag =
        WatchlistTag(
            obj.optString("id"),
            obj.optString("name"),
            obj.optString("color", "#146CCF"),
            obj.optInt("sortOrder")
        )

    /**
     * The parsed suggestions are passed through activeWatchlistTagSuggestions before being
     * returned.
     */
    internal fun parseTagSuggestions(array: JSONArray): List<WatchlistTagSuggestion> =
        activeWatchlistTagSuggestions(
            (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                WatchlistTagSuggestion(
                    item.optString("name"),
                    item.optString("color", "#146CCF"),
                    item.optString("reason")
                )
            }
        )

    /**
     * Each tag is parsed with parseTag, then filtered through activeWatchlistTags.
     */
    private fun parseTags(array: JSONArray): List<WatchlistTag> =
        activeWatchlistTags((0 until array.length()).map { index -> parseTag(array.getJSONObject(index)) })

    /**
     * Missing numbers become NaN through optDouble, while quoteReliable defaults to true and the
     * status strings to "unknown". The display name is built by displayStockName from the symbol
     * and the name, which falls back to the symbol.
     */
    internal fun parseWatchStock(obj: JSONObject): WatchStock {
        val symbol = obj.optString("symbol")
        val name = displayStockName(obj.optString("symbol"), obj.optString("name", obj.optString("symbol")))
        val exchange = obj.optString("exchange")
        val current = obj.optDouble("current")
        val change = obj.optDouble("change")
        val percent = obj.optDouble("percent")
        val open = obj.optDouble("open")
        val high = obj.optDouble("high")
        val low = obj.optDouble("low")
        val lastClose = obj.optDouble("lastClose")
        val volume = obj.optDouble("volume")
        val amount = obj.optDouble("amount")
        val turnoverRate = obj.optDouble("turnoverRate")
        val peTtm = obj.optDouble("peTtm")
        val peDynamic = obj.optDouble("peDynamic")
        val peStatic = obj.optDouble("peStatic")
        val marketCapital = obj.optDouble("marketCapital")
        val amplitude = obj.optDouble("amplitude")
        val assetType = obj.optString("assetType", "unknown")
        val tradingStatus = obj.optString("tradingStatus", "unknown")
        val marketStatus = obj.optString("marketStatus")
        val quoteReliable = obj.optBoolean("quoteReliable", true)
        val updatedAt = obj.optString("updatedAt").takeUnless { it.isBlank() }
        // Deprecated default tags are dropped instead of being shown.
        val tag = obj.optJSONObject("tag")
            ?.let { parseTag(it) }
            ?.takeUnless { isDeprecatedDefaultWatchlistTagName(it.name) }
        val sortOrder = obj.optInt("sortOrder", 0)
        return WatchStock(
            symbol, name, exchange, current, change, percent, open, high, low,
            lastClose, volume, amount, turnoverRate, peTtm, peDynamic, peStatic, marketCapital,
            amplitude, assetType, tradingStatus, marketStatus, quoteReliable, updatedAt, tag, sortOrder
        )
    }

    /**
     * Throws on invalid JSON. The parsed list also goes into the quote memory cache, all with one
     * timestamp, so every caller of this method warms that cache.
     */
    internal fun parseWatchlist(raw: String): List<WatchStock> {
        val array = JSONArray(raw)
        val stocks = sanitizeWatchStockTags(
            (0 until array.length()).map { index -> parseWatchStock(array.getJSONObject(index)) }
        )
        putQuoteMemoryBatch(stocks)
        return stocks
    }

    /**
     * Blank board names are dropped and duplicates merge in the set. Each numeric bound is read
     * through nullableDouble, so a missing key stays unset instead of becoming 0.
     */
    private fun parseWatchlistFilterPreference(obj: JSONObject): WatchlistFilterPreference {
        val boards = obj.optJSONArray("boards")?.let { array ->
            (0 until array.length()).map { index -> array.optString(index) }
                .filterNot { it.isBlank() }
                .toSet()
        } ?: emptySet()
        return WatchlistFilterPreference(
            boards,
            nullableDouble(obj, "minPrice"),
            nullableDouble(obj, "maxPrice"),
            nullableDouble(obj, "minPercent"),
            nullableDouble(obj, "maxPercent"),
            nullableDouble(obj, "minAmount"),
            nullableDouble(obj, "minTurnover"),
            nullableDouble(obj, "minAmplitude"),
            nullableDouble(obj, "minMarketCapital")
        )
    }

    /**
     * Reads the server's list form: one object per group. A blank group uses the fixed default
     * group name. An unknown field name becomes Custom. ascending defaults to true for every field
     * except Percent. Duplicate groups keep the last entry, and any parse error gives an empty
     * map.
     */
    private fun parseWatchlistSortPreferenceList(raw: String): Map<String, WatchlistSortPreference> =
        runCatching {
            val array = JSONArray(raw.ifBlank { "[]" })
            (0 until array.length()).map { index -> array.getJSONObject(index) }.associate { item ->
                val group = item.optString("group").ifBlank { "\u6caa\u6df1" }
                val field = runCatching { WatchlistSortField.valueOf(item.optString("field", "Custom")) }
                    .getOrDefault(WatchlistSortField.Custom)
                group to WatchlistSortPreference(field, item.optBoolean("ascending", field != WatchlistSortField.Percent))
            }
        }.getOrDefault(emptyMap())

    /**
     * Reads the local map form written by saveWatchlistSortPreferences. A key whose value is not
     * an object gets Custom, ascending. Invalid JSON gives an empty map.
     */
    private fun parseWatchlistSortPreferenceMap(raw: String): Map<String, WatchlistSortPreference> =
        runCatching {
            val obj = JSONObject(raw)
            obj.keys().asSequence().associateWith { key ->
                val item = obj.optJSONObject(key) ?: JSONObject()
                val field = runCatching { WatchlistSortField.valueOf(item.optString("field", "Custom")) }
                    .getOrDefault(WatchlistSortField.Custom)
                WatchlistSortPreference(field, item.optBoolean("ascending", field != WatchlistSortField.Percent))
            }
        }.getOrDefault(emptyMap())

    internal fun parseWatchlistSync(raw: String): WatchlistSync {
        // A bare array is a plain watchlist rather than a sync result object.
        if (raw.trim().startsWith("[")) {
            val stocks = parseWatchlist(raw)
            return WatchlistSync(
                if (stocks.isEmpty()) "no_stocks" else "synced",
                if (stocks.isEmpty()) {
                    "\u5df2\u767b\u5f55\u96ea\u7403\uff0c\u4f46\u6682\u65f6\u6ca1\u6709\u8bfb\u5230\u81ea\u9009\u80a1"
                } else {
                    "\u5df2\u540c\u6b65 ${stocks.size} \u53ea\u81ea\u9009\u80a1"
                },
                stocks
            )
        }
        // A blank string parses as an empty object, so status defaults to "fetch_failed" and
        // stocks to an empty list.
        val obj = JSONObject(raw.ifBlank { "{}" })
        val status = obj.optString("status", "fetch_failed")
        val message = obj.optString(
            "message",
            "\u6682\u65f6\u65e0\u6cd5\u540c\u6b65\u81ea\u9009\u80a1\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        )
        val stocks = parseWatchlist(obj.optJSONArray("stocks")?.toString() ?: "[]")
        return WatchlistSync(
            status,
            message,
            stocks,
            obj.optString("updatedAt").takeUnless { it.isBlank() },
            obj.optString("diagnostics")
        )
    }


  /**
   * Throws IllegalArgumentException when "stocks" is missing, and the caller logs that. Entries
   * use "symbol", falling back to "code", and only normalized symbols matching ZH followed by
   * digits or uppercase letters are kept, named by "name" or by the symbol. Duplicates keep the
   * first.
   */
  private fun parseXueqiuCategoryOneFollowedCubes(str: String): List<XueqiuCubeCandidate> {
    val arr: JSONArray = JSONObject(str).optJSONArray("stocks")
      ?: throw IllegalArgumentException("missing stocks")
    val candidates: ArrayList<XueqiuCubeCandidate> = ArrayList()
    for (index in 0 until arr.length()) {
      val obj: JSONObject = arr.optJSONObject(index) ?: continue
      val symbol: String = normalizeCubeSymbol(obj.optString("symbol").ifBlank { obj.optString("code") })
      if (Regex("ZH[0-9A-Z]+").matches(symbol)) {
        val name: String = obj.optString("name").ifBlank { symbol }
        candidates.add(XueqiuCubeCandidate(symbol, name))
      }
    }
    return candidates.distinctBy({ it.symbol })
  }

  /**
   * Prefers the structured portfolio parse. Only when that finds nothing does it walk the whole
   * JSON tree and then scan the raw text. add validates and deduplicates every symbol, keeping the
   * first name seen.
   */
  private fun parseXueqiuFollowedCubes(str: String): List<XueqiuCubeCandidate> {
    val parsedJson: List<XueqiuCubeCandidate>? = parseXueqiuPortfolioCubes(str).takeIf { it.isNotEmpty() }
    if (parsedJson != null) return parsedJson
    val results: LinkedHashMap<String, XueqiuCubeCandidate> = linkedMapOf()

    fun add(symbol: String, name: String = "") {
      val normalized: String = normalizeCubeSymbol(symbol)
      if (Regex("ZH[0-9A-Z]+").matches(normalized)) {
        results.putIfAbsent(normalized, XueqiuCubeCandidate(normalized, name.ifBlank { normalized }))
      }
    }

    // Walks the whole JSON tree and picks up every object that carries a cube symbol.
    fun visit(node: Any?) {
      if (node is JSONObject) {
        // The first of these keys whose value starts with "ZH", in any case, gives the symbol.
        // Other objects are still searched for nested symbols.
        val symbol: String = listOf("cube_symbol", "symbol", "code", "id")
          .firstNotNullOfOrNull { key -> node.optString(key).takeIf { it.startsWith("ZH", true) } }
          .orEmpty()
        if (symbol.isNotBlank()) {
          val name: String? = listOf("name", "cube_name", "title")
            .firstNotNullOfOrNull { key -> node.optString(key).takeIf { it.isNotBlank() } }
          add(symbol, name ?: "")
        }
        val keys: Iterator<String> = node.keys()
        while (keys.hasNext()) {
          visit(node.opt(keys.next()))
        }
        return
      }
      if (node is JSONArray) {
        for (index in 0 until node.length()) {
          visit(node.opt(index))
        }
      }
    }

    // A parse failure is swallowed so the text scan below still runs on non-JSON input.
    runCatching({ visit(JSONObject(str)) })
    // Falls back to scanning the raw text for cube symbols.
    for (match in Regex("(?i)(?:/P/|cube_symbol[\"'\\s:=]+|symbol[\"'\\s:=]+)(ZH[0-9A-Z]+)").findAll(str)) {
      add(match.groupValues[1])
    }
    return results.values.toList()
  }

  /**
   * Two passes. The first collects symbols from "portfolios" entries and the "portfolio" object,
   * at the top level and under "data" and "portfolio". The second takes names from "stocks"
   * arrays. The result follows the order of the first pass, and symbols without a name are named
   * by the symbol. Invalid JSON returns empty.
   */
  private fun parseXueqiuPortfolioCubes(str: String): List<XueqiuCubeCandidate> {
    val obj: JSONObject = runCatching({ JSONObject(str) }).getOrNull() ?: return emptyList()
    val symbols: LinkedHashSet<String> = linkedSetOf()

    fun collectSymbols(text: String) {
      // Matches in any case, then keeps only codes that match the strict uppercase pattern after
      // normalization.
      val found = Regex("ZH[0-9A-Z]+", RegexOption.IGNORE_CASE).findAll(text)
        .map { normalizeCubeSymbol(it.value) }
        .filter { Regex("ZH[0-9A-Z]+").matches(it) }
      for (symbol in found) {
        symbols.add(symbol)
      }
    }

    fun collectField(value: Any?) {
      if (value is String) {
        collectSymbols(value)
        return
      }
      if (value is Number) {
        collectSymbols(value.toString())
        return
      }
      if (value is JSONArray) {
        for (index in 0 until value.length()) {
          collectField(value.opt(index))
        }
      } else if (value is JSONObject) {
        // A nested object is scanned as serialized text, so ZH codes inside any of its values are
        // collected.
        collectSymbols(value.toString())
      }
    }

    fun collectPortfolioList(source: JSONObject) {
      val portfolios: JSONArray? = source.optJSONArray("portfolios")
      if (portfolios != null) {
        for (index in 0 until portfolios.length()) {
          val item: Any? = portfolios.opt(index)
          if (item is JSONObject) {
            for (key in listOf("stocks", "symbols", "stock_symbols", "stockSymbols")) {
              collectField(item.opt(key))
            }
          } else if (item is String) {
            collectSymbols(item)
          }
        }
      }
      val portfolio: JSONObject? = source.optJSONObject("portfolio")
      if (portfolio != null) {
        for (key in listOf("stocks", "symbols", "stock_symbols", "stockSymbols")) {
          collectField(portfolio.opt(key))
        }
      }
    }

    collectPortfolioList(obj)
    obj.optJSONObject("data")?.let { collectPortfolioList(it) }
    obj.optJSONObject("portfolio")?.let { collectPortfolioList(it) }
    // Without any symbol from the portfolio fields, the name pass is skipped.
    if (symbols.isEmpty()) return emptyList()

    val names: LinkedHashMap<String, String> = linkedMapOf()

    fun nameFrom(source: JSONObject): String =
      listOf("stockName", "stock_name", "name", "cube_name", "cubeName", "title")
        .firstNotNullOfOrNull { key -> source.optString(key).takeIf { it.isNotBlank() } }
        ?: ""

    fun rememberName(symbol: String, name: String = "") {
      val normalized: String = normalizeCubeSymbol(symbol)
      if (Regex("ZH[0-9A-Z]+").matches(normalized)) {
        names.putIfAbsent(normalized, name.ifBlank { normalized })
      }
    }

    fun rememberFromObject(item: JSONObject) {
      // Looks in the item itself, then in its "cube" and "stock" children. For each source, the
      // first of the listed keys whose value starts with "ZH" gives the symbol.
      for (source in listOf(item, item.optJSONObject("cube"), item.optJSONObject("stock")).filterNotNull()) {
        val symbol: String = listOf("code", "symbol", "stock_symbol", "stockSymbol", "cube_symbol", "cubeSymbol", "id")
          .firstNotNullOfOrNull { key -> source.optString(key).takeIf { it.startsWith("ZH", true) } }
          ?: ""
        if (symbol.isNotBlank()) {
          // A name on the nested source wins; otherwise the outer item's name is used.
          val name: String = nameFrom(source).ifBlank { nameFrom(item) }
          rememberName(symbol, name)
        }
      }
    }

    fun visitStocks(node: Any?) {
      if (node is JSONArray) {
        for (index in 0 until node.length()) {
          val item: Any? = node.opt(index)
          if (item is JSONObject) {
            rememberFromObject(item)
          }
        }
      }
    }

    visitStocks(obj.optJSONArray("stocks"))
    visitStocks(obj.optJSONObject("data")?.optJSONArray("stocks"))
    visitStocks(obj.optJSONObject("portfolio")?.optJSONArray("stocks"))
    return symbols.map { symbol ->
      XueqiuCubeCandidate(symbol, names[symbol].orEmpty().ifBlank { symbol })
    }
  }

  /**
   * Collects (category, id) pairs. An object qualifies when it has a "pid" or "id", its "category"
   * (default 1) is 1, 2 or 3, and either a count field is positive or the id starts with "-".
   * Examples: {"id":"12","count":5} gives (1,"12"); {"pid":"-1"} gives (1,"-1"); category 4 is
   * skipped.
   */
  private fun parseXueqiuWatchGroups(str: String): List<Pair<Int, String>> {
    val obj: JSONObject = runCatching({ JSONObject(str) }).getOrNull() ?: return emptyList()
    val groups: ArrayList<Pair<Int, String>> = ArrayList()

    // Collects (category, pid) pairs of every non-empty watch group found in the tree.
    fun visit(node: Any?) {
      if (node is JSONObject) {
        val pid: String = node.optString("pid").ifBlank { node.optString("id") }
        val count: Int = listOf("symbol_count", "stock_count", "stocks_count", "count", "size")
          .firstNotNullOfOrNull { key -> node.optInt(key).takeIf { it > 0 } }
          ?: 0
        val category: Int = node.optInt("category", 1)
        if (pid.isNotBlank() && category in 1 until 4 && (count > 0 || pid.startsWith("-"))) {
          groups.add(Pair(category, pid))
        }
        // Children are searched even when this object qualified, so nested groups are also found.
        val keys: Iterator<String> = node.keys()
        while (keys.hasNext()) {
          visit(node.opt(keys.next()))
        }
        return
      }
      if (node is JSONArray) {
        for (index in 0 until node.length()) {
          visit(node.opt(index))
        }
      }
    }

    visit(obj)
    return groups.distinct()
  }

  /**
   * Tries every object in the tree as a stock through xueqiuStockFrom. A wrapper and its inner
   * object can both match, so duplicates by normalized symbol are removed, keeping the first.
   * Invalid JSON returns empty.
   */
  private fun parseXueqiuWatchStocks(str: String): List<WatchStock> {
    val obj: JSONObject = runCatching({ JSONObject(str) }).getOrNull() ?: return emptyList()
    val stocks: ArrayList<WatchStock> = ArrayList()

    fun visit(node: Any?) {
      if (node is JSONObject) {
        val stock: WatchStock? = xueqiuStockFrom(node)
        if (stock != null) {
          stocks.add(stock)
        }
        val keys: Iterator<String> = node.keys()
        while (keys.hasNext()) {
          visit(node.opt(keys.next()))
        }
      } else if (node is JSONArray) {
        for (index in 0 until node.length()) {
          visit(node.opt(index))
        }
      }
    }

    visit(obj)
    return stocks.distinctBy({ normalizeStockSymbol(it.symbol) })
  }

  /**
   * Empty charts are never written. The per-key record in latestChartCacheWrites gets a number
   * from the shared counter, so a later write for the same key always carries a higher number than
   * this one.
   */
  private fun persistChartAsync(chart: StockChart) {
    if (chart.points.isNotEmpty()) {
      val cacheId: String = "${normalizeStockSymbol(chart.symbol)}:${chart.period}"
      val sequence: Long = cacheWriteSequence.incrementAndGet()
      latestChartCacheWrites[cacheId] = sequence
      ApiClient.cacheWriteScope.launch { persistChartAsync(cacheId, sequence, this@ApiClient, chart) }
    }
  }

  /**
   * Stores the list only when it is non-empty and every cube has status "ok", so
   * loadCachedMonitorSnapshot never sees a degraded list. Null timestamps are written as JSON null
   * under the same keys parseCubes reads.
   */
  private fun persistHealthyMonitorSnapshot(items: List<CubeSummary>) {
    if (items.isNotEmpty()) {
      if (items.all({ it.status == "ok" })) {
        val array: JSONArray = JSONArray()
        for (summary in items) {
          array.put(
            JSONObject()
              .put("symbol", summary.symbol)
              .put("name", summary.name)
              .put("status", summary.status)
              .put("lastCheckedAt", summary.lastCheckedAt ?: JSONObject.NULL)
              .put("holdingCount", summary.holdingCount)
              .put("totalWeight", summary.totalWeight)
              .put("rebalanceCount", summary.rebalanceCount)
              .put("todayRebalanceCount", summary.todayRebalanceCount)
              .put("todayRebalanceSummary", summary.todayRebalanceSummary)
              .put("latestRebalanceAt", summary.latestRebalanceAt ?: JSONObject.NULL)
              .put("sourceType", summary.sourceType)
              .put("consecutiveFailures", summary.consecutiveFailures)
              .put("lastSuccessAt", summary.lastSuccessAt ?: JSONObject.NULL)
              .put("relayStatus", summary.relayStatus)
              .put("relayObservedAt", summary.relayObservedAt ?: JSONObject.NULL),
          )
        }
        // apply writes asynchronously, so this method does not block on disk.
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString(monitorSnapshotKey(), array.toString())
        editor.apply()
      }
    }
  }


    /**
     * Books without levels are not written. Cancellation is rethrown so the scope can stop the
     * coroutine; any other failure is logged and dropped.
     */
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

    /**
     * The startup snapshot goes to preferences straight away, so loadStartupWatchlistSnapshot can
     * show it on the next launch before the slower cache write below finishes.
     */
    private fun persistWatchlistAsync(list: List<WatchStock>) {
        if (list.isEmpty()) return
        val stocks = list.toList()
        prefs.edit {
            putString("startup_watchlist_snapshot_v1", watchlistJson(stocks).toString())
        }
        // 单调写入序号：排队中的写入若已被更新的快照取代则不再落盘
        val sequence = cacheWriteSequence.incrementAndGet()
        latestWatchlistCacheWrite.set(sequence)
        cacheWriteScope.launch {
            persistWatchlistAsync(sequence, this@ApiClient, stocks)
        }
    }

    /**
     * Moves the blocking request onto the IO dispatcher, since request throws when called on the
     * main thread.
     */
    private suspend fun postJson(path: String, json: JSONObject): String = withContext(Dispatchers.IO) {
        request(method = "POST", path = path, body = json.toString())
    }

    /**
     * Empty charts are ignored. Above 96 entries, the single entry with the oldest load time is
     * removed. remove(key, value) deletes it only if it has not been replaced in the meantime, so
     * a fresh chart stored concurrently under that key survives. Concurrent puts can briefly leave
     * the map above the cap.
     */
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

    /**
     * Rows with a blank normalized symbol are skipped. Eviction works as in putChartMemory, with a
     * cap of 256 entries.
     */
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

    /**
     * One timestamp for the whole batch, so these entries are evicted together.
     */
    private fun putQuoteMemoryBatch(stocks: List<WatchStock>) {
        val now = System.currentTimeMillis()
        stocks.forEach { putQuoteMemory(it, now) }
    }

    /**
     * Appends a line of elapsed time and message to a separate preferences file and keeps only the
     * last 8,000 characters. commit=true writes synchronously, so the entry is on disk when the
     * call returns.
     */
    private fun recordCanaryDiagnostic(message: String) {
        val key = "events"
        val prefs = appContext.getSharedPreferences("quanolin_canary_diagnostics", Context.MODE_PRIVATE)
        val previous = prefs.getString(key, "").orEmpty()
        val entry = "${SystemClock.elapsedRealtime()} $message"
        prefs.edit(commit = true) {
            putString(key, (previous + "\n" + entry).trim().takeLast(8_000))
        }
    }

    /**
     * Blocking call used by every backend method. It tries each endpoint from
     * backendRequestEndpoints in turn and returns the first 2xx body, with a blank body turned
     * into "{}". A non-2xx reply throws IllegalStateException with a friendly message. IO errors
     * move on to the next endpoint, and when all fail it throws a timeout or connection message.
     */
    internal fun request(
        method: String,
        path: String,
        body: String?,
        authenticated: Boolean = true,
        preemptibleMarketBackfill: Boolean = false,
        marketBackfillCall: AtomicReference<Call?>? = null
    ): String {
        // Guards against blocking the UI thread; callers must switch to a background dispatcher
        // first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("禁止在主线程执行同步网络请求: $method $path")
        }
        // One id for all endpoint attempts, so server logs can tie the retries of a single request
        // together.
        val requestId = UUID.randomUUID().toString().replace("-", "")
        val endpoints = backendRequestEndpoints(method, path)
        // The generation at entry. Any later bump by prioritizeStockDetailLoading or by scrolling
        // marks this backfill as superseded.
        val generationStart = marketBackfillPreemptionGeneration.get()
        var lastError: IOException? = null
        endpoints.forEachIndexed { index, endpoint ->
            try {
                // Checked before each endpoint, so a preempted backfill does not start its next
                // attempt.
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
                        .header("X-QuanoLin-App", "android/$appVersion")
                        .header("X-Request-Id", requestId)
                        .apply {
                            // Identity headers are added only for authenticated calls with both an
                            // id and a token stored; otherwise the call goes out anonymously.
                            if (authenticated && accountId.isNotBlank() && accountToken.isNotBlank()) {
                                header("X-QuanoLin-User", accountId)
                                header("X-QuanoLin-Token", accountToken)
                            }
                        }
                        .method(method, body?.toRequestBody(JSON_MEDIA_TYPE))
                        .build()
                )
                // Published in the class-wide slot so the preemption paths can cancel the call
                // while execute is blocking.
                if (preemptibleMarketBackfill) {
                    this.marketBackfillCall.set(call)
                }
                // 同一槽位上的旧请求被新请求取代时取消
                marketBackfillCall?.getAndSet(call)?.cancel()
                try {
                    call.execute().use { response ->
                        val code = response.code
                        // The body is read in full before the status check, so error bodies can be
                        // turned into messages. A missing body reads as "".
                        val rawBody = response.body?.string().orEmpty()
                        if (code in 200..299) {
                            // forEachIndexed is inline, so this return leaves request itself.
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
                            // IllegalStateException is not an IOException, so it escapes the catch
                            // blocks below and ends the loop; an HTTP error reply is not retried
                            // on other endpoints.
                            throw IllegalStateException(message)
                        }
                    }
                } finally {
                    // compareAndSet clears a slot only if it still holds this call, so a newer
                    // call placed there by another request is not erased.
                    if (preemptibleMarketBackfill) {
                        this.marketBackfillCall.compareAndSet(call, null)
                    }
                    marketBackfillCall?.compareAndSet(call, null)
                }
            } catch (error: InterruptedIOException) {
                // InterruptedIOException covers timeouts and calls interrupted by cancel(). After
                // a preemption the caller gets MarketBackfillPreemptedException instead of a
                // network error.
                lastError = error
                if (preemptibleMarketBackfill &&
                    (watchlistScrollActive.get() || marketBackfillPreemptionGeneration.get() != generationStart)
                ) {
                    throw MarketBackfillPreemptedException()
                }
                // An expected cancellation becomes a coroutine CancellationException so callers
                // treat it as cancelled work rather than as a failure.
                if (isExpectedRequestCancellation(error)) {
                    throw CancellationException("请求已取消", error)
                }
            } catch (error: IOException) {
                // Other IO errors, such as a refused connection, are remembered and the next
                // endpoint is tried.
                lastError = error
            }
        }
        // SocketTimeoutException is a subclass of InterruptedIOException, so any interrupted or
        // timed-out last attempt is reported as a timeout.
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

    /**
     * Throws if the reply names another symbol. On success the chart is cached in memory under
     * cacheKey and queued for disk.
     */
    internal fun requestStockChart(symbol: String, period: String, cacheKey: String): StockChart {
        val response = request(method = "GET", path = "/api/stocks/$symbol/chart?period=$period", body = null)
        val chart = parseStockChart(
            obj = JSONObject(response),
            symbol = symbol,
            requestedPeriod = period
        )
        putChartMemory(
            cacheKey = cacheKey,
            chart = chart,
            loadedAtMs = System.currentTimeMillis()
        )
        persistChartAsync(chart)
        return chart
    }


    /**
     * requireMatchingStock compares the normalized reply symbol with symbol exactly as passed, so
     * callers must pass an already normalized symbol, as refreshStockQuote does.
     */
    internal fun requestStockQuote(symbol: String): WatchStock {
        val stock = parseWatchStock(JSONObject(request("GET", "/api/stocks/$symbol/quote", null)))
        requireMatchingStock(symbol, stock)
        putQuoteMemory(stock, System.currentTimeMillis())
        return stock
    }

    /**
     * cookie is the user's Xueqiu cookie string. An absolute https URL is used as is. Uses
     * HttpURLConnection with an 8 s connect timeout and a 12 s read timeout, and reads the error
     * stream for non-2xx replies so their body can be inspected.
     */
    private fun requestXueqiu(url: String, cookie: String): String {
        // Relative paths go to the quote host for /v5/stock/ and to the main site otherwise.
        val normalizedUrl = when {
            url.startsWith("https://", ignoreCase = true) -> url
            url.startsWith("/v5/stock/") -> "https://stock.xueqiu.com$url"
            else -> "https://xueqiu.com$url"
        }
        val connection = URL(normalizedUrl).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 8_000
        connection.readTimeout = 12_000
        connection.setRequestProperty("Accept", "application/json,text/plain,*/*")
        connection.setRequestProperty("Cookie", cookie)
        connection.setRequestProperty("Referer", "https://xueqiu.com/")
        connection.setRequestProperty("Origin", "https://xueqiu.com")
        connection.setRequestProperty(
            "User-Agent",
            "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome Mobile Safari/537.36"
        )
        val status = connection.responseCode
        val stream = if (status in 200..299) connection.inputStream else connection.errorStream
        // errorStream may be null, in which case the text is empty.
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        connection.disconnect()
        // A 403 or a payload asking for session recovery is handed back to the caller instead of failing.
        if (status !in 200..299 && status != 403 && !xueqiuPayloadNeedsSessionRecovery(text)) {
            throw IOException("xueqiu HTTP $status")
        }
        return text
    }

    internal fun requireMatchingStock(symbol: String, stock: WatchStock) {
        if (normalizeStockSymbol(stock.symbol) != symbol) throw IllegalStateException("行情标的校验失败")
    }

    /**
     * Symbols are normalized, blanks dropped, duplicates removed and the list capped at 100. Rows
     * come from the cached watchlist where available, and missing symbols get a minimal row marked
     * as syncing. The batches then run with no incoming snapshots, so only cached generations are
     * sent as known.
     */
    internal suspend fun resynchronizeMarketStream(requestedSymbols: List<String>) {
        val symbols = requestedSymbols.map(::normalizeStockSymbol).filter { it.isNotBlank() }.distinct().take(100)
        if (symbols.isEmpty()) return
        val visible = symbols.toSet()
        val cached =
            marketCache.readWatchlist().filter { visible.contains(normalizeStockSymbol(it.symbol)) }
        val cachedBySymbol = LinkedHashMap<String, WatchStock>()
        for (stock in cached) {
            cachedBySymbol[normalizeStockSymbol(stock.symbol)] = stock
        }
        // Symbols without a cached row get a placeholder marked as syncing.
        val rows = symbols.map { symbol ->
            cachedBySymbol[symbol]
                ?: WatchStock(symbol, symbol, "", 0.0, 0.0, 0.0, volume = 0.0, amount = 0.0, marketStatus = "正在同步", updatedAt = null)
        }
        synchronizeMarketSnapshotBatches(rows, emptyList())
    }

    /**
     * Does nothing for a profile that fails isValidBoundProfile. The token goes to the secure
     * store and the legacy plaintext "account_token" key is removed from preferences.
     */
    internal fun saveAccount(profile: XueqiuProfile) {
        if (!isValidBoundProfile(profile)) return
        secureAccountStore.saveToken(profile.accountToken)
        prefs.edit()
            .putString("account_id", profile.accountId)
            .remove("account_token")
            .putString("xueqiu_user_id", profile.userId)
            .putString("xueqiu_screen_name", profile.screenName)
            .putString("xueqiu_description", profile.description)
            .putString("xueqiu_avatar_url", profile.avatarUrl)
            .apply()
    }

    /**
     * Never moves the cursor backwards and ignores values of zero or less. Example: stored 50,
     * cursor 40 keeps 50; cursor 60 stores 60.
     */
    internal fun saveMarketCursor(cursor: Long, key: String = "market_stream_cursor") {
        if (cursor <= 0L) return
        val previous = prefs.getLong(key, 0L)
        prefs.edit().putLong(key, maxOf(cursor, previous)).apply()
    }

    /**
     * Queues the upload on the single log thread and returns at once. onComplete gets false only
     * if the executor throws on submit. A task dropped by the discard-oldest policy because the
     * queue is full never calls its onComplete.
     */
    internal fun sendClientLog(
        level: String,
        area: String,
        message: String,
        detail: String,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        runCatching { clientLogExecutor.execute { sendClientLogNow(level, area, message, detail, onComplete) } }
            .onFailure { onComplete?.let { runCatching { it(false) } } }
    }

    /**
     * Fields are truncated to fixed lengths, and the detail gets the device prefix and goes
     * through sanitizeClientLog. The POST uses HttpURLConnection with 3 s timeouts against the
     * current base URL only, without failover. Any exception reports false, and exceptions thrown
     * by the callback are swallowed.
     */
    private fun sendClientLogNow(
        level: String,
        area: String,
        message: String,
        detail: String,
        onComplete: ((Boolean) -> Unit)?
    ) {
        val report = runCatching {
            val payload = JSONObject()
                .put("level", level.take(16))
                .put("area", area.take(48))
                .put("message", message.take(160))
                .put("detail", sanitizeClientLog("${deviceLogPrefix()} $detail").take(900))
                .toString()
            val connection = (URL("$baseUrl/api/client/logs").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 3_000
                readTimeout = 3_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("X-QuanoLin-App", "android/$appVersion")
                if (accountId.isNotBlank() && accountToken.isNotBlank()) {
                    setRequestProperty("X-QuanoLin-User", accountId)
                    setRequestProperty("X-QuanoLin-Token", accountToken)
                }
                OutputStreamWriter(outputStream, Charsets.UTF_8).use { it.write(payload) }
            }
            val status = connection.responseCode
            if (status in 200..299) connection.inputStream?.close()
            else connection.errorStream?.close()
            connection.disconnect()
            status in 200..299
        }.getOrDefault(false)
        onComplete?.let { runCatching { it(report) } }
    }


    /**
     * Unlike saveMarketCursor this may lower the cursor, which a server-requested resync needs.
     * Negative values are stored as 0.
     */
    internal fun setMarketCursor(cursor: Long, key: String = "market_stream_cursor") {
        prefs.edit().putLong(key, if (cursor < 0L) 0L else cursor).apply()
    }


    /**
     * Each batch waits for the idle window. After the mutex is acquired, idleness is checked again
     * because waiting for the lock can take long enough for scrolling to start; if it did, the
     * lock is released and the wait starts over. A failed write is logged, and the loop continues
     * with the next batch.
     */
    private fun startMarketBackfillSnapshotWriterIfNeeded() {
        // Only the first caller launches the writer.
        if (!marketBackfillSnapshotWriterStarted.compareAndSet(false, true)) return
        cacheWriteScope.launch(MARKET_BACKFILL_DISPATCHER) {
            while (true) {
                val snapshots = marketBackfillSnapshotWrites.receive()
                // 历史补图是后台慢速任务，等用户 critical 缓存写入后台歇下来再落盘。
                while (true) {
                    awaitMarketBackfillIdle()
                    cacheWriteMutex.lock()
                    if (isMarketBackfillIdle()) break
                    cacheWriteMutex.unlock()
                }
                try {
                    marketCache.writeSnapshots(snapshots)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    val errorType = error.javaClass.simpleName
                    val errorMessage = error.message.orEmpty()
                    sendClientLog(
                        "warn",
                        "cache",
                        "后台图形快照写入失败",
                        "count=${snapshots.size} type=$errorType message=$errorMessage",
                    )
                } finally {
                    cacheWriteMutex.unlock()
                }
            }
        }
    }

    /**
     * Keyed by normalized symbol, dataset and period. A later write replaces an earlier one but
     * keeps the slot's original insertion position.
     */
    private fun rememberPendingWrite(
        pending: LinkedHashMap<Triple<*, *, *>, PendingMarketSnapshotWrite>,
        write: PendingMarketSnapshotWrite,
    ) {
        val snapshot = write.snapshot
        pending[Triple(normalizeStockSymbol(snapshot.symbol), snapshot.dataset, snapshot.period)] = write
    }

    /**
     * Collects the first write plus everything that arrives within 100 ms, merged per key. It then
     * writes snapshots, quotes, charts and order books, in that order, under the mutex. An
     * exception stops the rest of that batch, and it is logged only after the lock is released so
     * the network log call does not hold the mutex. Example: three quote writes for one symbol in
     * the window become one.
     */
    private fun startMarketSnapshotWriterIfNeeded() {
        if (!marketSnapshotWriterStarted.compareAndSet(false, true)) return
        cacheWriteScope.launch {
            while (true) {
                val first = marketSnapshotWrites.receive()
                val pending = linkedMapOf<Triple<*, *, *>, PendingMarketSnapshotWrite>()
                rememberPendingWrite(pending, first)
                // 合并 100ms 内到达的写入，同一股票、数据集和周期只保留最新一条。
                delay(100)
                while (true) {
                    val batchedWrite = marketSnapshotWrites.tryReceive().getOrNull() ?: break
                    rememberPendingWrite(pending, batchedWrite)
                }
                val writeError = cacheWriteMutex.withLock {
                    try {
                        val writes = pending.values.toList()
                        marketCache.writeSnapshots(writes.map { it.snapshot })
                        val quotes = writes.mapNotNull { it.quote }
                        if (quotes.isNotEmpty()) {
                            marketCache.writeQuoteUpdates(quotes)
                        }
                        writes.mapNotNull { it.chart }.forEach { chart -> marketCache.writeChart(chart) }
                        writes.mapNotNull { it.orderBook }.forEach { orderBook -> marketCache.writeOrderBook(orderBook) }
                        null
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        error
                    }
                }
                if (writeError != null) {
                    val errorType = writeError.javaClass.simpleName
                    val errorMessage = writeError.message.orEmpty()
                    sendClientLog(
                        "warn",
                        "cache",
                        "行情增量缓存写入失败",
                        "count=${pending.size} type=$errorType message=$errorMessage",
                    )
                }
            }
        }
    }


    /**
     * A read timeout of 0 disables it, because the event stream stays open and may go quiet for
     * long periods.
     */
    private val streamClient by lazy {
        OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .readTimeout(0L, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Each cycle takes a batch, merges by symbol for 100 ms, then keeps waiting in 50 ms steps
     * while the watchlist scrolls. It keeps draining during that wait so the 64-slot queue does
     * not start dropping updates. The merged rows are written under the mutex, and failures are
     * logged.
     */
    private fun startQuoteCacheWriterIfNeeded() {
        if (!quoteCacheWriterStarted.compareAndSet(false, true)) return
        cacheWriteScope.launch {
            // Later updates for the same symbol replace earlier ones.
            fun remember(pending: LinkedHashMap<String, WatchStock>, stocks: List<WatchStock>) {
                stocks.forEach { stock ->
                    pending[normalizeStockSymbol(stock.symbol)] = stock
                }
            }

            fun drain(pending: LinkedHashMap<String, WatchStock>) {
                while (true) {
                    val stocks = quoteCacheWrites.tryReceive().getOrNull() ?: return
                    remember(pending, stocks)
                }
            }

            while (true) {
                val pending = LinkedHashMap<String, WatchStock>()
                remember(pending, quoteCacheWrites.receive())
                delay(100L)
                drain(pending)
                // Writes are held back while the watchlist is scrolling.
                while (watchlistScrollActive.get()) {
                    delay(50L)
                    drain(pending)
                }
                cacheWriteMutex.lock()
                try {
                    marketCache.writeQuoteUpdates(pending.values.toList())
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (exception: Throwable) {
                    sendClientLog(
                        "warn",
                        "cache",
                        "行情缓存批量写入失败",
                        "count=${pending.size} type=${exception::class.java.simpleName} message=${exception.message.orEmpty()}",
                    )
                } finally {
                    cacheWriteMutex.unlock()
                }
            }
        }
    }

    /**
     * Known generations per symbol are the cached "dataset:period" map combined with the incoming
     * one, and the incoming value wins on a conflict. Unlisted and unsupported stocks are not
     * synced. Each batch is retried after every preemption until it completes; any other exception
     * stops the remaining batches.
     */
    internal suspend fun synchronizeMarketSnapshotBatches(stocks: List<WatchStock>, snapshots: List<MarketSnapshot>) {
        val uniqueStocks = stocks
            .distinctBy { normalizeStockSymbol(it.symbol) }
            .filter { it.symbol.isNotBlank() }
        awaitMarketBackfillIdle()
        val cachedByStock = marketCache.readSnapshotGenerations(
            uniqueStocks.map { normalizeStockSymbol(it.symbol) },
        )
            .groupBy(CachedMarketSnapshotGeneration::symbol)
            .mapValues { (_, rows) -> rows.associate { "${it.dataset}:${it.period}" to it.generation } }
        val incomingByStock = snapshots
            .groupBy(MarketSnapshot::symbol)
            .mapValues { (_, rows) -> rows.associate { "${it.dataset}:${it.period}" to it.generation } }
        val generationsByStock = uniqueStocks.associate { stock ->
            val symbol = normalizeStockSymbol(stock.symbol)
            symbol to ((cachedByStock[symbol] ?: emptyMap()) + (incomingByStock[symbol] ?: emptyMap()))
        }
        val syncableStocks = uniqueStocks
            .filterNot { it.tradingStatus == "unlisted" || it.tradingStatus == "unsupported" }
        // The batch size depends on the largest number of chart periods any syncable stock has,
        // passed to marketSnapshotSyncBatchLimit.
        val maxPeriodCount = syncableStocks.maxOfOrNull { availableStockChartPeriods(it).size } ?: 0
        for (batch in syncableStocks.chunked(marketSnapshotSyncBatchLimit(setOf("chart"), maxPeriodCount))) {
            // A preempted batch waits until the backfill is idle again and is then retried.
            var completed = false
            while (!completed) {
                awaitMarketBackfillIdle()
                try {
                    withContext(MARKET_BACKFILL_DISPATCHER) {
                        MarketSnapshotBatchTask(batch, this@ApiClient, generationsByStock).execute()
                    }
                    completed = true
                } catch (preempted: MarketBackfillPreemptedException) {
                }
            }
        }
    }


    /**
     * Posts one batch request carrying each symbol's datasets, periods and known generations, plus
     * the stored stream cursor. When throwIfPreempted is set, preemption is checked again after
     * the reply and after parsing, so stale results are never applied. applyUpdates chooses
     * between applying immediately and queueing a backfill disk write.
     */
    internal suspend fun synchronizeBatch(
        knownGenerations: Map<String, Map<String, Long>>,
        items: List<WatchStock>,
        datasets: List<String>,
        periodsForSymbol: (WatchStock) -> List<String> = { emptyList() },
        applyUpdates: Boolean = true,
        throwIfPreempted: Boolean = false
    ) {
        val payload = JSONArray()
        items.forEach { item ->
            val symbol = normalizeStockSymbol(item.symbol)
            payload.put(
                org.json.JSONObject()
                    .put("symbol", symbol)
                    .put("datasets", JSONArray(datasets))
                    .put("periods", JSONArray(periodsForSymbol(item)))
                    .put("knownGenerations", org.json.JSONObject(knownGenerations[symbol] ?: emptyMap<String, Long>()))
            )
        }
        val body = org.json.JSONObject()
            .put("cursor", prefs.getLong("market_stream_cursor", 0L))
            .put("items", payload)
            .toString()
        val requestGeneration = marketBackfillPreemptionGeneration.get()
        val responseText = request(
            method = "POST",
            path = "/api/market/snapshots/batch",
            body = body,
            preemptibleMarketBackfill = throwIfPreempted
        )
        // Give up when the watchlist is scrolling or a newer backfill generation has started.
        if (throwIfPreempted && (watchlistScrollActive.get() || marketBackfillPreemptionGeneration.get() != requestGeneration)) {
            throw MarketBackfillPreemptedException()
        }
        val root = org.json.JSONObject(responseText)
        val parsed = parseMarketSnapshots(root.optJSONArray("snapshots") ?: JSONArray())
        if (throwIfPreempted && (watchlistScrollActive.get() || marketBackfillPreemptionGeneration.get() != requestGeneration)) {
            throw MarketBackfillPreemptedException()
        }
        if (applyUpdates) applyMarketSnapshots(parsed) else enqueueMarketBackfillSnapshotWrite(parsed)
        // Without a cursor in the reply, the stored value is kept. resyncRequired allows the
        // cursor to go backwards; otherwise it only advances.
        val newCursor = root.optLong("cursor", prefs.getLong("market_stream_cursor", 0L))
        if (root.optBoolean("resyncRequired")) {
            setMarketCursor(newCursor)
        } else {
            saveMarketCursor(newCursor)
        }
    }
    /**
     * Warms the memory caches from snapshots by dataset. A quote enters quote memory and a batched
     * disk write. A non-empty order book enters memory and a disk write. A chart is cached only
     * when applyGenerations is true. Payloads that fail to parse, or that name another symbol, are
     * skipped without logging.
     */
    internal fun warmMarketSnapshotCaches(snapshots: List<MarketSnapshot>, applyGenerations: Boolean = true) {
        val quoteUpdates = mutableListOf<WatchStock>()
        snapshots.forEach { snapshot ->
            when (snapshot.dataset) {
                "quote" -> runCatching { parseWatchStock(JSONObject(snapshot.payload)) }.getOrNull()?.let { item ->
                    quoteUpdates += item
                    putQuoteMemory(item, System.currentTimeMillis())
                }
                "depth" -> runCatching { parseOrderBook(JSONObject(snapshot.payload), snapshot.symbol) }.getOrNull()?.let { book ->
                    if (book.levels.isNotEmpty()) {
                        orderBookMemoryCache[normalizeStockSymbol(book.symbol)] =
                            OrderBookMemoryEntry(book, System.currentTimeMillis())
                        persistOrderBookAsync(book)
                    }
                }
                "chart" -> if (applyGenerations) {
                    runCatching { parseStockChart(JSONObject(snapshot.payload), snapshot.symbol, snapshot.period) }.getOrNull()?.let { chart ->
                        if (chart.points.isNotEmpty()) {
                            putChartMemory(
                                "${normalizeStockSymbol(chart.symbol)}:${chart.period}",
                                chart,
                                System.currentTimeMillis()
                            )
                            persistChartAsync(chart)
                        }
                    }
                }
            }
        }
        if (quoteUpdates.isNotEmpty()) {
            putQuoteMemoryBatch(quoteUpdates)
            // Runs outside cacheWriteMutex on the shared scope. A failed write is dropped without
            // logging.
            cacheWriteScope.launch {
                try {
                    marketCache.writeQuoteUpdates(quoteUpdates)
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (error: Throwable) {
                    // A failed cache write is ignored; the memory cache already holds the quotes.
                }
            }
        }
    }
    /**
     * Boards are deduplicated and sorted, so the same preference always serializes to the same
     * text.
     */
    private fun watchlistFilterJson(preference: WatchlistFilterPreference): JSONObject = JSONObject()
        .put("boards", JSONArray(preference.boards.toSet().sorted()))
        .putNullableDouble("minPrice", preference.minPrice)
        .putNullableDouble("maxPrice", preference.maxPrice)
        .putNullableDouble("minPercent", preference.minPercent)
        .putNullableDouble("maxPercent", preference.maxPercent)
        .putNullableDouble("minAmount", preference.minAmount)
        .putNullableDouble("minTurnover", preference.minTurnover)
        .putNullableDouble("minAmplitude", preference.minAmplitude)
        .putNullableDouble("minMarketCapital", preference.minMarketCapital)
    /**
     * Builds the startup snapshot. quoteReliable is written as false, so rows loaded from it at
     * launch are marked as not live. A null updatedAt removes the key in org.json, and it parses
     * back as null. The tag is nested only when present.
     */
    private fun watchlistJson(items: List<WatchStock>): JSONArray = JSONArray().apply {
        items.forEach { stock ->
            put(
                org.json.JSONObject()
                    .put("symbol", stock.symbol)
                    .put("name", stock.name)
                    .put("exchange", stock.exchange)
                    .put("current", stock.current)
                    .put("change", stock.change)
                    .put("percent", stock.percent)
                    .put("open", stock.open)
                    .put("high", stock.high)
                    .put("low", stock.low)
                    .put("lastClose", stock.lastClose)
                    .put("volume", stock.volume)
                    .put("amount", stock.amount)
                    .put("turnoverRate", stock.turnoverRate)
                    .put("peTtm", stock.peTtm)
                    .put("peDynamic", stock.peDynamic)
                    .put("peStatic", stock.peStatic)
                    .put("marketCapital", stock.marketCapital)
                    .put("amplitude", stock.amplitude)
                    .put("assetType", stock.assetType)
                    .put("tradingStatus", stock.tradingStatus)
                    .put("marketStatus", stock.marketStatus)
                    .put("quoteReliable", false)
                    .put("updatedAt", stock.updatedAt)
                    .put("sortOrder", stock.sortOrder)
                    .also { entry ->
                        stock.tag?.let { tag ->
                            entry.put(
                                "tag",
                                org.json.JSONObject()
                                    .put("id", tag.id)
                                    .put("name", tag.name)
                                    .put("color", tag.color)
                                    .put("sortOrder", tag.sortOrder)
                            )
                        }
                    }
            )
        }
    }
    /**
     * One path: category 1, the group with id -1, with a large page size.
     */
    private fun xueqiuFollowedCubePaths(): List<String> = listOf(
        "/v4/stock/portfolio/stocks.json?category=1&pid=-1&type=1&size=10000"
    )
    /**
     * item is never null, so the source is the first of the "quote" child, the "stock" child or
     * the item itself. Returns null when no symbol field gives a symbol that
     * looksLikeTradableSymbol accepts. Prices are zero and marked unreliable until a quote
     * arrives.
     */
    private fun xueqiuStockFrom(item: JSONObject): WatchStock? {
        val source = listOf(
            item.optJSONObject("quote"),
            item.optJSONObject("stock"),
            item
        ).firstOrNull { it != null } ?: item
        val symbol = normalizeStockSymbol(
            source.optString("symbol")
                .ifBlank { source.optString("code") }
                .ifBlank { source.optString("stock_symbol") }
                .ifBlank { source.optString("stockSymbol") }
        )
        if (symbol.isBlank() || !looksLikeTradableSymbol(symbol)) return null
        val rawName = source.optString("name")
            .ifBlank { source.optString("stock_name") }
            .ifBlank { source.optString("stockName") }
            .ifBlank { symbol }
        return WatchStock(
            symbol = symbol,
            name = displayStockName(symbol, rawName),
            exchange = source.optString("exchange").ifBlank { source.optString("market") },
            current = 0.0,
            change = 0.0,
            percent = 0.0,
            volume = 0.0,
            amount = 0.0,
            marketStatus = "已同步自选清单，正在更新行情。",
            quoteReliable = false,
            updatedAt = null
        )
    }
    /**
     * Exposes the resolved base URL, which is the default whenever the stored URL is not allowed.
     */
    fun backendUrl(): String = baseUrl
    /**
     * Runs on the IO dispatcher and returns the raw reply.
     */
    suspend fun deleteAccount() = withContext(Dispatchers.IO) {
        request(method = "DELETE", path = "/api/account", body = null)
    }
    /**
     * The snapshot key is computed first because it depends on account_id; after the removal below
     * it would resolve to the "unbound" key and the account's snapshot would stay behind.
     */
    fun clearAccount() {
        val requestedMonitorSnapshotKey = monitorSnapshotKey()
        secureAccountStore.clear()
        prefs.edit()
            .remove(requestedMonitorSnapshotKey)
            .remove("account_id")
            .remove("account_token")
            .remove("xueqiu_user_id")
            .remove("xueqiu_screen_name")
            .remove("xueqiu_description")
            .remove("xueqiu_avatar_url")
            .apply()
    }
    /**
     * Absolute https URLs pass through and http URLs are rejected. Relative paths get exactly one
     * slash after the base URL. Example: "/files/app.apk" and "files/app.apk" give the same URL.
     */
    fun absoluteBackendUrl(path: String): String {
        return when {
            path.startsWith("https://") -> path
            path.startsWith("http://") -> throw IllegalArgumentException("服务器返回了不安全的下载地址")
            else -> "$baseUrl/${path.trimStart('/')}"
        }
    }


// This section of the class holds the suspend calls that delete alerts and watchlist
// tags and load app updates, cubes, holdings, market data rules, the profile and
// rebalances, and the reader for the cached monitor snapshot.
// Members used here, declared in other sections:
//   val prefs: SharedPreferences
//   val marketCache: MarketCache
//   fun monitorSnapshotKey(): String
//   fun parseCubes(array: JSONArray): List<CubeSummary>
//   fun parseProfile(body: String): XueqiuProfile
//   fun parseRebalanceDetails(array: JSONArray): List<RebalanceTrade>
//   fun persistHealthyMonitorSnapshot(list: List<CubeSummary>)
//   fun putQuoteMemoryBatch(list: List<WatchStock>)
//   fun request(method: String, path: String, body: String?, flag1: Boolean, flag2: Boolean, holder: AtomicReference<*>?): String
//     (the last three parameters have defaults)
//   fun saveAccount(profile: XueqiuProfile)
//   fun clearAccount()
//   fun savedProfile(): XueqiuProfile


    suspend fun deleteStockAlert(id: String): String = withContext(Dispatchers.IO) {
        // The id is URL-encoded so reserved characters in it cannot change the path.
        request("DELETE", "/api/v2/alerts/${URLEncoder.encode(id, Charsets.UTF_8.name())}", null)
    }

    suspend fun deleteWatchlistTag(tagId: String): String = withContext(Dispatchers.IO) {
        request("DELETE", "/api/watchlist/tags/$tagId", null)
    }

    suspend fun loadAppUpdate(): AppUpdateInfo = withContext(Dispatchers.IO) {
        // The fourth argument turns authentication off, so update checks work without a bound
        // account.
        val json = JSONObject(request("GET", "/api/app-update", null, false))
        AppUpdateInfo(
            available = json.optBoolean("available"),
            versionCode = json.optInt("versionCode"),
            versionName = json.optString("versionName"),
            downloadUrl = json.optString("downloadUrl"),
            sha256 = json.optString("sha256"),
            sizeBytes = json.optLong("sizeBytes"),
            releaseNotes = json.optString("releaseNotes"),
            fallbackDownloadUrls = json.optJSONArray("fallbackDownloadUrls")?.let { array ->
                buildList {
                    // Entries are trimmed and blank ones dropped.
                    for (index in 0 until array.length()) {
                        array.optString(index).trim().takeIf { it.isNotBlank() }?.let(::add)
                    }
                }
            } ?: emptyList()
        )
    }

    /**
     * Invalid stored JSON gives an empty list, and so does a list in which any cube is not "ok".
     */
    fun loadCachedMonitorSnapshot(): List<CubeSummary> {
        val cached = runCatching {
            parseCubes(JSONArray(prefs.getString(monitorSnapshotKey(), "[]").orEmpty()))
        }.getOrDefault(emptyList())
        return cached.takeIf { cubes -> cubes.all { it.status == "ok" } }.orEmpty()
    }

    suspend fun loadCachedOrderBook(symbol: String): OrderBook? = withContext(Dispatchers.IO) {
        loadCachedOrderBook(symbol, this@ApiClient)
    }

    suspend fun loadCachedStockChart(symbol: String, type: String): StockChart? = withContext(Dispatchers.IO) {
        loadCachedStockChart(symbol, type, this@ApiClient)
    }

    /**
     * Also warms quote memory, so later quote lookups can use these rows.
     */
    suspend fun loadCachedWatchlist(): List<WatchStock> = withContext(Dispatchers.IO) {
        val stocks = marketCache.readWatchlist()
        putQuoteMemoryBatch(stocks)
        stocks
    }

    /**
     * Stores a healthy snapshot whenever every cube reports "ok".
     */
    suspend fun loadCubes(): List<CubeSummary> = withContext(Dispatchers.IO) {
        val cubes = parseCubes(JSONArray(request("GET", "/api/cubes", null)))
        persistHealthyMonitorSnapshot(cubes)
        cubes
    }

    /**
     * Throws on an invalid reply or a non-object element. Missing numbers become NaN.
     */
    suspend fun loadHoldings(symbol: String): List<Holding> = withContext(Dispatchers.IO) {
        val array = JSONArray(request("GET", "/api/cubes/$symbol/holdings", null))
        buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    Holding(
                        stockName = item.optString("stockName"),
                        stockSymbol = item.optString("stockSymbol"),
                        weight = item.optDouble("weight"),
                        change = item.optDouble("change")
                    )
                )
            }
        }
    }

    /**
     * Each per-market interval falls back to the market's general value, then to a fixed default.
     * Example: a reply with only quoteCnMs=800 gives quoteCnBySymbolMs 800, but quoteCnBatchMs
     * 500, because its fallback reads quoteCnBySymbolMs, which is absent.
     */
    suspend fun loadMarketDataRules(): MarketDataRules = withContext(Dispatchers.IO) {
        val json = JSONObject(request("GET", "/api/market-data/rules", null))
        MarketDataRules(
            quoteCnMs = json.optLong("quoteCnMs", 1_000),
            quoteHkMs = json.optLong("quoteHkMs", 6_000),
            quoteUsMs = json.optLong("quoteUsMs", 6_000),
            quoteOtherMs = json.optLong("quoteOtherMs", 6_000),
            quoteCnBySymbolMs = json.optLong("quoteCnBySymbolMs", json.optLong("quoteCnMs", 500)),
            quoteCnUniverseMs = json.optLong("quoteCnUniverseMs", json.optLong("quoteCnMs", 1_000)),
            quoteCnBatchMs = json.optLong("quoteCnBatchMs", json.optLong("quoteCnBySymbolMs", 500)),
            quoteHkBySymbolMs = json.optLong("quoteHkBySymbolMs", json.optLong("quoteHkMs", 6_000)),
            quoteHkBatchMs = json.optLong("quoteHkBatchMs", json.optLong("quoteHkMs", 6_000)),
            watchlistHkCacheMs = json.optLong("watchlistHkCacheMs", 60_000),
            quoteUsBySymbolMs = json.optLong("quoteUsBySymbolMs", json.optLong("quoteUsMs", 6_000)),
            quoteUsBatchMs = json.optLong("quoteUsBatchMs", json.optLong("quoteUsMs", 6_000)),
            watchlistUsCacheMs = json.optLong("watchlistUsCacheMs", 60_000),
            quoteOtherBySymbolMs = json.optLong("quoteOtherBySymbolMs", json.optLong("quoteOtherMs", 6_000)),
            quoteOtherBatchMs = json.optLong("quoteOtherBatchMs", json.optLong("quoteOtherMs", 6_000)),
            dailyKlineBySymbolMs = json.optLong("dailyKlineBySymbolMs", 500),
            dailyKlineBatchMs = json.optLong("dailyKlineBatchMs", 1_000),
            minuteKlineBySymbolMs = json.optLong("minuteKlineBySymbolMs", 1_000),
            minuteKlineBatchMs = json.optLong("minuteKlineBatchMs", 2_000),
            intradayBySymbolMs = json.optLong("intradayBySymbolMs", 2_000),
            depthBySymbolMs = json.optLong("depthBySymbolMs", 1_000),
            depthBatchMs = json.optLong("depthBatchMs", 2_000)
        )
    }

    suspend fun loadOrderBook(symbol: String): OrderBook = withContext(Dispatchers.IO) {
        loadOrderBook(symbol, this@ApiClient)
    }

    /**
     * A profile that is not validly bound clears the stored account and returns a logged-out
     * profile. Otherwise the saved display fields are merged with the server's profile, and the
     * result is saved and returned.
     */
    suspend fun loadProfile(): XueqiuProfile = withContext(Dispatchers.IO) {
        val profile = parseProfile(request("GET", "/api/xueqiu/profile", null))
        if (!isValidBoundProfile(profile)) {
            clearAccount()
            return@withContext XueqiuProfile(loggedIn = false)
        }
        val mergedProfile = mergeXueqiuProfileDisplay(savedProfile(), profile)
        saveAccount(mergedProfile)
        mergedProfile
    }

    suspend fun loadRebalances(symbol: String): List<RebalanceEvent> = withContext(Dispatchers.IO) {
        val array = JSONArray(request("GET", "/api/cubes/$symbol/rebalances", null))
        buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    RebalanceEvent(
                        eventKey = item.optString("eventKey"),
                        symbol = item.optString("symbol"),
                        happenedAt = item.optString("happenedAt"),
                        summary = item.optString("summary"),
                        notified = item.optBoolean("notified"),
                        // 加载调仓时把 details 数组转为 RebalanceTrade 结构化对象
                        details = parseRebalanceDetails(item.optJSONArray("details") ?: JSONArray())
                    )
                )
            }
        }
    }


    /**
     * Reads the server copy, separate from the local preference in loadWatchlistFilterPreference.
     */
    suspend fun loadRemoteWatchlistFilterPreference(): WatchlistFilterPreference = withContext(Dispatchers.IO) {
        parseWatchlistFilterPreference(JSONObject(request("GET", "/api/watchlist/filter-preference", null)))
    }

    suspend fun loadRemoteWatchlistSortPreferences(): Map<String, WatchlistSortPreference> = withContext(Dispatchers.IO) {
        parseWatchlistSortPreferenceList(request("GET", "/api/watchlist/sort-preferences", null))
    }

    /**
     * A missing or unparsable snapshot gives an empty list. A valid one also warms quote memory
     * through parseWatchlist.
     */
    fun loadStartupWatchlistSnapshot(): List<WatchStock> {
        val raw = prefs.getString("startup_watchlist_snapshot_v1", "").orEmpty()
        if (raw.isBlank()) return emptyList()
        return runCatching { parseWatchlist(raw) }.getOrDefault(emptyList())
    }

    suspend fun loadStock(code: String): WatchStock = withContext(Dispatchers.IO) {
        loadStock(code, this@ApiClient)
    }

    suspend fun loadStockAlerts(): List<StockAlert> = withContext(Dispatchers.IO) {
        val items = JSONArray(request("GET", "/api/v2/alerts", null))
        (0 until items.length()).map { parseStockAlert(items.getJSONObject(it)) }
    }

    suspend fun loadStockChart(code: String, period: String): StockChart = withContext(Dispatchers.IO) {
        cachedStockChart(code, period)
    }

    suspend fun loadStockQuote(code: String): WatchStock = withContext(Dispatchers.IO) {
        cachedStockQuote(code)
    }

    /**
     * The fresh list also refreshes the startup snapshot and the disk cache.
     */
    suspend fun loadWatchlist(): List<WatchStock> = withContext(Dispatchers.IO) {
        parseWatchlist(request("GET", "/api/watchlist", null))
            .also(::persistWatchlistAsync)
    }

    /**
     * Stored symbols are normalized, blanks dropped and duplicates removed. Invalid JSON gives an
     * empty order.
     */
    fun loadWatchlistCustomOrder(): List<String> {
        val raw = prefs.getString("watchlist_custom_order", "[]").orEmpty()
        return runCatching {
            val array = JSONArray(raw)
            (0 until array.length()).map { normalizeStockSymbol(array.optString(it)) }
                .filter { it.isNotBlank() }
                .distinct()
        }.getOrDefault(emptyList())
    }

    /**
     * Invalid stored JSON falls back to an empty object, which parses as a preference with no
     * filters set.
     */
    fun loadWatchlistFilterPreference(): WatchlistFilterPreference {
        return runCatching { JSONObject(prefs.getString("watchlist_filter_preference", "{}").orEmpty()) }
            .getOrDefault(JSONObject())
            .let { parseWatchlistFilterPreference(it) }
    }

    fun loadWatchlistSelectedMarket(): String {
        // A blank stored value also falls back to the default group.
        return prefs.getString("watchlist_selected_market", "沪深").orEmpty().ifBlank { "沪深" }
    }

    fun loadWatchlistSortPreferences(): Map<String, WatchlistSortPreference> {
        val raw = prefs.getString("watchlist_sort_preferences", "{}").orEmpty()
        return parseWatchlistSortPreferenceMap(raw)
    }

    suspend fun loadWatchlistSync(): WatchlistSync = withContext(Dispatchers.IO) {
        parseWatchlistSync(request("GET", "/api/watchlist/sync", null))
    }

    suspend fun loadWatchlistTagSuggestions(stockName: String): List<WatchlistTagSuggestion> = withContext(Dispatchers.IO) {
        cachedWatchlistTagSuggestions(stockName)
    }

    suspend fun loadWatchlistTags(): List<WatchlistTag> = withContext(Dispatchers.IO) {
        val items = JSONArray(request("GET", "/api/watchlist/tags", null))
        parseTags(items)
    }

    fun markCubesAutoSyncedNow(nowMs: Long) {
        prefs.edit()
            .putLong("cubes_auto_sync_at_ms", nowMs)
            .apply()
    }

    suspend fun markMarketInterest(symbols: List<String>) {
        withContext(Dispatchers.IO) {
            recordMarketInterest(symbols)
        }
    }

    /**
     * Also removes the older date-based key, so only the timestamp is used from now on.
     */
    fun markWatchlistAutoSyncedNow(nowMs: Long) {
        prefs.edit()
            .putLong("watchlist_auto_sync_at_ms", nowMs)
            .remove("watchlist_auto_sync_date")
            .apply()
    }

    /**
     * Opens a server-sent event stream for up to 100 normalized symbols. It returns null, without
     * connecting, when there are no symbols or no stored credentials. The resume cursor is stored
     * per symbol set, and QuoteStreamListener receives the events and the callbacks. Runs on
     * streamClient, which has no read timeout.
     */
    fun openQuoteStream(
        symbols: List<String>,
        onOpen: () -> Unit,
        onQuotes: (List<WatchStock>) -> Unit,
        onChart: (StockChart) -> Unit,
        onOrderBook: (OrderBook) -> Unit,
        onModuleChanged: (String) -> Unit,
        onFailure: (Throwable) -> Unit
    ): EventSource? {
        val cleanSymbols = symbols
            .map { normalizeStockSymbol(it) }
            .filter { it.isNotBlank() }
            .distinct()
            .take(100)
        if (cleanSymbols.isEmpty() || accountId.isBlank() || accountToken.isBlank()) return null
        val encodedSymbols = URLEncoder.encode(cleanSymbols.joinToString(","), Charsets.UTF_8.name())
        // Resume from the last cursor stored for this set of symbols.
        val cursorKey = marketStreamCursorKey(cleanSymbols)
        val initialCursor = prefs.getLong(cursorKey, 0L)
        val traceId = UUID.randomUUID().toString().replace("-", "")
        val streamRequest = Request.Builder()
            .url("$baseUrl/api/app/stream?symbols=$encodedSymbols&cursor=$initialCursor")
            .header("X-QuanoLin-User", accountId)
            .header("X-QuanoLin-Token", accountToken)
            .header("X-QuanoLin-App", "android/$appVersion")
            .header("X-Request-Id", traceId)
            .build()
        return EventSources.createFactory(streamClient).newEventSource(
            streamRequest,
            QuoteStreamListener(cleanSymbols, cursorKey, this, traceId, onQuotes, onChart, onOrderBook, onModuleChanged, onFailure, onOpen),
        )
    }

    /**
     * Loads only for symbols that support an order book, and discards the result; the call is made
     * for its caching.
     */
    suspend fun preloadOrderBook(code: String) {
        if (stockSupportsOrderBook(code)) {
            loadOrderBook(code)
        }
    }


// This section of the class holds the stock quote and chart
// refreshes, the watchlist refresh, sync and preference code, the saved profile lookups, and
// the cancellation of background chart and market loads. Members declared in other sections that
// this section uses are listed here:
//   private val accountId: String
//   private val accountToken: String
//   private val appVersion: String
//   private val appVersionCode: Int
//   val prefs: SharedPreferences
//   fun parseWatchlist(s: String): List<WatchStock>
//   private fun parseWatchlistFilterPreference(obj: JSONObject): WatchlistFilterPreference
//   fun parseWatchlistSync(s: String): WatchlistSync
//   private fun persistWatchlistAsync(list: List<WatchStock>)
//   private suspend fun postJson(s: String, obj: JSONObject): Any?
//   fun request(method: String, path: String, body: String?, ...): String
//   fun requestStockQuote(symbol: String): WatchStock
//   private fun sendClientLog(level: String, area: String, message: String, detail: String, callback: (String?) -> Unit)
//   private fun watchlistFilterJson(preference: WatchlistFilterPreference): JSONObject
//   fun clearAccount()

    /**
     * Each counter is bumped before its call slot is cleared, so work started under the old number
     * can tell it is stale even if it finishes after cancel(). getAndSet(null) hands each stored call
     * to one caller only, so cancel() runs at most once per call even when two callers race.
     */
    fun prioritizeStockDetailLoading() {
        visibleChartPreloadSequence.incrementAndGet()
        visibleChartPreloadCall.getAndSet(null)?.cancel()
        marketBackfillPreemptionGeneration.incrementAndGet()
        marketBackfillCall.getAndSet(null)?.cancel()
        secondaryChartWarmupSequence.incrementAndGet()
        secondaryChartWarmupCall.getAndSet(null)?.cancel()
        // Pauses backfill for 3 s. Example: at elapsed 10,000 ms, isMarketBackfillIdle is false
        // until 13,000 ms.
        marketBackfillPausedUntilMs.set(SystemClock.elapsedRealtime() + 3_000L)
    }

    /**
     * The refreshed list also replaces the startup snapshot and the disk cache.
     */
    suspend fun refreshWatchlist(): List<WatchStock> = withContext(Dispatchers.IO) {
        parseWatchlist(request("POST", "/api/watchlist/refresh", "{}")).also { stocks ->
            persistWatchlistAsync(stocks)
        }
    }

    suspend fun refreshWatchlistQuotes(symbol: String): WatchlistSync =
        withContext(Dispatchers.IO) { parseWatchlistSync(request("GET", "/api/watchlist/quotes", null)) }

    suspend fun refreshWatchlistSync(): WatchlistSync =
        withContext(Dispatchers.IO) { parseWatchlistSync(request("POST", "/api/watchlist/sync", "{}")) }

    /**
     * Normalizes first, so requireMatchingStock compares like with like.
     */
    suspend fun refreshStockQuote(symbol: String): WatchStock = withContext(Dispatchers.IO) {
        requestStockQuote(normalizeStockSymbol(symbol))
    }

    /**
     * Includes both version fields, so the server can tell which app build registered this token.
     */
    suspend fun registerPushToken(platform: String, pushToken: String): Any? =
        postJson(
            "/api/devices/push-token",
            JSONObject()
                .put("platform", platform)
                .put("pushToken", pushToken)
                .put("appVersionCode", appVersionCode)
                .put("appVersionName", appVersion)
        )

    suspend fun saveRemoteWatchlistFilterPreference(preference: WatchlistFilterPreference): WatchlistFilterPreference =
        withContext(Dispatchers.IO) {
            parseWatchlistFilterPreference(
                JSONObject(
                    request("PUT", "/api/watchlist/filter-preference", watchlistFilterJson(preference).toString())
                )
            )
        }

    fun reportClientEvent(area: String, message: String, detail: String, level: String = "warn", callback: ((Boolean) -> Unit)? = null) {
        sendClientLog(level, area, message, detail, callback)
    }

    /**
     * Status, detail and device model are truncated to fixed lengths before sending.
     */
    suspend fun reportCubeRelayHeartbeat(status: String, detail: String): String =
        withContext(Dispatchers.IO) {
            request(
                "POST",
                "/api/cubes/relay-heartbeat",
                JSONObject()
                    .put("status", status.take(32))
                    .put("detail", detail.take(500))
                    .put("deviceModel", "${Build.MANUFACTURER}/${Build.MODEL}".take(100))
                    .toString()
            )
        }

    /**
     * Replaces the whole stored map with exactly these groups.
     */
    fun saveWatchlistSortPreferences(preferences: Map<String, WatchlistSortPreference>) {
        val value = JSONObject()
        preferences.forEach { (group, preference) ->
            value.put(group, JSONObject().put("field", preference.field.name).put("ascending", preference.ascending))
        }
        prefs.edit().putString("watchlist_sort_preferences", value.toString()).apply()
    }

    /**
     * Updates one group and keeps the others. Unreadable stored JSON starts over from an empty
     * object.
     */
    fun saveWatchlistSortPreference(group: String, preference: WatchlistSortPreference) {
        val all = runCatching {
            JSONObject(prefs.getString("watchlist_sort_preferences", "{}").orEmpty().ifBlank { "{}" })
        }.getOrDefault(JSONObject())
        all.put(group, JSONObject().put("field", preference.field.name).put("ascending", preference.ascending))
        prefs.edit().putString("watchlist_sort_preferences", all.toString()).apply()
    }

    fun saveWatchlistFilterPreference(preference: WatchlistFilterPreference) {
        prefs.edit().putString("watchlist_filter_preference", watchlistFilterJson(preference).toString()).apply()
    }

    fun saveWatchlistSelectedMarket(group: String) {
        prefs.edit().putString("watchlist_selected_market", group).apply()
    }

    /**
     * Symbols are normalized, blanks dropped and duplicates removed before storing.
     */
    fun saveWatchlistCustomOrder(symbols: List<String>) {
        val value = JSONArray()
        symbols.map { normalizeStockSymbol(it) }.filter(String::isNotBlank).distinct()
            .forEach { value.put(it) }
        prefs.edit().putString("watchlist_custom_order", value.toString()).apply()
    }

    /**
     * Both starting and stopping update the interaction time, so after a stop backfill still waits
     * 500 ms. Starting a scroll also invalidates and cancels the chart preload and the backfill
     * call in flight.
     */
    fun setWatchlistScrolling(scrolling: Boolean) {
        watchlistScrollActive.set(scrolling)
        lastWatchlistInteractionAtMs.set(SystemClock.elapsedRealtime())
        if (scrolling) {
            visibleChartPreloadSequence.incrementAndGet()
            visibleChartPreloadCall.getAndSet(null)?.cancel()
            marketBackfillPreemptionGeneration.incrementAndGet()
            marketBackfillCall.getAndSet(null)?.cancel()
        }
    }

    /**
     * Returns null when the stored id, token and user id do not form a valid account, and clears
     * any partial leftovers so they are not retried.
     */
    fun savedProfile(): XueqiuProfile? {
        val userId = prefs.getString("xueqiu_user_id", "").orEmpty()
        if (!isValidSavedXueqiuAccount(accountId, accountToken, userId)) {
            if (accountId.isNotBlank() || userId.isNotBlank()) {
                clearAccount()
            }
            return null
        }
        return XueqiuProfile(
            loggedIn = true,
            accountId = accountId,
            accountToken = accountToken,
            userId = userId,
            screenName = prefs.getString("xueqiu_screen_name", "").orEmpty(),
            description = prefs.getString("xueqiu_description", "").orEmpty(),
            avatarUrl = prefs.getString("xueqiu_avatar_url", "").orEmpty()
        )
    }

    /**
     * Checks only the id and the user id, and carries a fixed non-empty token string instead of
     * the stored token, so the UI can show the account before the token is confirmed.
     */
    fun savedProfileHint(): XueqiuProfile? {
        val userId = prefs.getString("xueqiu_user_id", "").orEmpty()
        if (!isValidSavedXueqiuAccountHint(accountId, userId)) {
            return null
        }
        return XueqiuProfile(
            loggedIn = true,
            accountId = accountId,
            accountToken = "restoring-local-account",
            userId = userId,
            screenName = prefs.getString("xueqiu_screen_name", "").orEmpty(),
            description = prefs.getString("xueqiu_description", "").orEmpty(),
            avatarUrl = prefs.getString("xueqiu_avatar_url", "").orEmpty()
        )
    }

    /**
     * Uses the token's hash instead of its text, so the key changes when the token changes.
     */
    internal fun pushRegistrationKey(cid: String): String =
        "${accountId}:${accountToken.hashCode()}:$cid"

    /**
     * Trailing slashes are trimmed before the check, so "host/" and "host" are treated alike. Any
     * other URL makes require throw IllegalArgumentException.
     */
    fun setBackendUrl(value: String) {
        val trimmed = value.trim().trimEnd('/')
        require(trimmed in APPROVED_BACKEND_URLS || isLoopbackBackendUrl(trimmed)) {
            "只允许使用晴川 HTTPS 服务"
        }
        prefs.edit().putString("backend_url", trimmed).apply()
    }

// This section of the class holds the suspend calls that sync cubes, followed cubes,
// watchlists and the market hub from Xueqiu data and the server.
// Members used here and declared in other sections:
// prefs, accountId, accountToken, request, decodeWebViewJson, parseCubeSync,
// fetchXueqiuCubePayloadOnDevice, fetchXueqiuFollowedCubesOnDevice, sendClientLog,
// parseWatchlist, parseTags, parseWatchlistSortPreferenceList, parseWatchlistFilterPreference,
// parseMarketSnapshots, putQuoteMemoryBatch, persistWatchlistAsync, saveMarketCursor,
// setMarketCursor, applyMarketSnapshots


  fun shouldAutoSyncCubesNow(nowMs: Long = System.currentTimeMillis()): Boolean {
    // Compares the stored cube auto-sync time, 0 when never synced, with nowMs through
    // shouldAutoSyncAccountData.
    return shouldAutoSyncAccountData(prefs.getLong("cubes_auto_sync_at_ms", 0L), nowMs)
  }

  fun shouldAutoSyncWatchlistNow(nowMs: Long = System.currentTimeMillis()): Boolean {
    return shouldAutoSyncWatchlist(prefs.getLong("watchlist_auto_sync_at_ms", 0L), nowMs)
  }

  /**
   * Runs CubeDetailsSyncTask on the IO dispatcher, because its work makes blocking calls.
   */
  internal suspend fun syncCubeDetailsFromXueqiuCookie(
    cookie: String,
    symbols: List<String>
  ) = withContext(Dispatchers.IO) { CubeDetailsSyncTask(
  symbols,
  this@ApiClient,
  cookie
  ).execute() }

  suspend fun syncFollowedCubes(): CubeSync = withContext(Dispatchers.IO) { parseCubeSync(request("POST", "/api/cubes/sync", "{}")) }

  /**
   * Reads followed cubes with the cookie, then fetches each cube's details. A cube that fails is
   * logged and skipped. It throws when no cubes are found or no details could be read. Otherwise
   * the compressed payloads are posted to the backend and its sync reply is parsed.
   */
  suspend fun syncFollowedCubesFromXueqiuCookie(
    cookie: String,
    userId: String
  ): CubeSync = withContext(Dispatchers.IO) { val cubes = fetchXueqiuFollowedCubesOnDevice(cookie, userId)
 if (cubes.isEmpty()) {
 sendClientLog("warn", "monitor", "手机端未读到雪球关注组合", "userId=$userId")
throw IllegalStateException("没有读到雪球关注组合，请确认雪球账号已关注组合") }
    val payload = JSONArray()

    cubes.forEach { summary -> runCatching { val valueJson = fetchXueqiuCubePayloadOnDevice(summary.symbol, cookie)
 payload.put(compressedClientCubePayload(summary.symbol, summary.name, valueJson)) }.onFailure { error -> sendClientLog("warn", "monitor", "手机端雪球组合详情请求失败", "symbol=${summary.symbol} error=${error.javaClass.simpleName}") }
}
    if (payload.length() == 0) { throw IllegalStateException("关注组合需要完成雪球验证后才能同步") }
 val body = JSONObject().put("cubes", payload).put("source", "android_xueqiu_cookie followed=${cubes.size}").toString()
    return@withContext parseCubeSync(request("POST", "/api/cubes/client-followed-sync", body)) }

  /**
   * Takes a payload collected by the Xueqiu web page. It throws on a blank or "null" value, on
   * invalid JSON, and on a session-recovery signal. Entries are kept only with a valid ZH symbol
   * and a non-blank payload; if none remain, it logs and throws. The source label is truncated to
   * 240 characters.
   */
  suspend fun syncFollowedCubesFromXueqiuWebPayload(rawPayload: String): CubeSync = withContext(Dispatchers.IO) { val decoded = decodeWebViewJson(rawPayload).trim()
 if (decoded.isBlank() || decoded == "null") {
 sendClientLog("warn", "monitor", "雪球前端未返回组合数据", "payload_blank=true")
throw IllegalStateException("没有读到关注组合，请在雪球页面完成验证后重试") }
 val parsed = runCatching { JSONObject(decoded) }.onFailure { error ->
 sendClientLog("warn", "monitor", "雪球前端组合数据解析失败", "error=${error.javaClass.simpleName} bytes=${decoded.length}") }.getOrElse {
throw IllegalStateException("雪球页面返回的数据无法识别，请稍后重试") }
    if (parsed.optBoolean("sessionRecoveryRequired") || xueqiuPayloadNeedsSessionRecovery(decoded)) {
 sendClientLog("warn", "monitor", "雪球前端会话需要恢复", "source=${parsed.optString("source")}")
throw IllegalStateException("雪球会话需要刷新；若仍未恢复，请重新登录雪球") }

    val cubes = parsed.optJSONArray("cubes") ?: JSONArray()

    val payload = JSONArray()
    for (index in 0 until cubes.length()) { val item = cubes.optJSONObject(index) ?: continue
 val symbol = normalizeCubeSymbol(item.optString("symbol"))
 val cubePayload = item.optString("payload")
 if (!Pattern.compile("ZH[0-9A-Z]+").matcher(symbol).matches()) { continue
 }
 if (cubePayload.isBlank()) { continue
 }
 payload.put(compressedClientCubePayload(symbol, item.optString("name").ifBlank { symbol }, cubePayload))
}
 val diagnostics = parsed.optString("diagnostics")
    if (payload.length() == 0) { val source = parsed.optString("source")
 val rawCount = cubes.length()
 sendClientLog("warn", "monitor", "雪球前端未读到可解析关注组合", "source=$source diagnostics=$diagnostics rawCount=$rawCount")
throw IllegalStateException("没有读到可用组合，请确认雪球已关注组合并完成验证") }
 val body = JSONObject().put("cubes", payload).put("source", "android_xueqiu_web ${parsed.optString("source")} $diagnostics".take(240)).toString()
    return@withContext parseCubeSync(request("POST", "/api/cubes/client-followed-sync", body)) }

  suspend fun syncWatchlistFromXueqiuCookie(
    cookie: String,
    userId: String
  ) = withContext(Dispatchers.IO) { WatchlistSyncTask(
  this@ApiClient,
  cookie,
  userId
  ).execute() }

  /**
   * Returns null without a request when there are no credentials. Otherwise it loads the bootstrap
   * from the stored cursor, applies snapshots, and caches the watchlist. Example: stored cursor
   * 100 and reply cursor 80 means set to 80; a reply of 120 advances normally. The market hub task
   * is launched in the background and is not awaited.
   */
  suspend fun synchronizeMarketHub(preserve: List<WatchStock> = emptyList()): AppBootstrap? = withContext(Dispatchers.IO) { if (accountId.isBlank() || accountToken.isBlank()) { return@withContext null
 }
 val since = prefs.getLong("market_stream_cursor", 0L)
 val root = JSONObject(request("GET", "/api/app/bootstrap?cursor=$since", null))
 val watchlist = root.optJSONArray("watchlist")?.let { parseWatchlist(it.toString()) } ?: emptyList()
 val watchlistTags = root.optJSONArray("watchlistTags")?.let { parseTags(it) } ?: emptyList()
 val watchlistSortPreferences = root.optJSONArray("sortPreferences")?.let { parseWatchlistSortPreferenceList(it.toString()) } ?: emptyMap()
 val filterPreference = root.optJSONObject("filterPreference")?.let { parseWatchlistFilterPreference(it) } ?: WatchlistFilterPreference()
 val snapshots = parseMarketSnapshots(root.optJSONArray("snapshots") ?: JSONArray())
 applyMarketSnapshots(snapshots)
 if (watchlist.isNotEmpty()) { putQuoteMemoryBatch(watchlist)
 persistWatchlistAsync(watchlist)
}
 val nextCursor = root.optLong("cursor", since)
    if (root.optBoolean("resyncRequired") || nextCursor < since) setMarketCursor(nextCursor) else saveMarketCursor(nextCursor)
 // The server watchlist comes first, with preserve rows added for symbols it lacks.
 val cacheStocks = (watchlist + preserve).distinctBy { normalizeStockSymbol(it.symbol) }.filter { it.symbol.isNotBlank() }
 val hubEnabled = root.optBoolean("marketHubEnabled", true)
    if (hubEnabled && cacheStocks.isNotEmpty()) { cacheWriteScope.launch { MarketHubSyncTask(this@ApiClient, cacheStocks, snapshots).execute() }
}
    return@withContext AppBootstrap(
      root.optBoolean("accountBound"),

      hubEnabled,

      nextCursor,

      root.optJSONObject("moduleVersions")?.let { versions -> buildMap { versions.keys().asSequence().forEach { key -> put(key, versions.optLong(key))
} } } ?: emptyMap(),

      watchlist,

      watchlistTags,

      watchlistSortPreferences,

      filterPreference,

      snapshots
    ) }


    /**
     * Shared by all instances, so every ApiClient writes through the same scope, mutex and
     * sequence counter.
     */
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
         * SupervisorJob means one failing writer coroutine does not cancel the others in this
         * scope.
         */
        internal val cacheWriteScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        /**
         * Kotlin's Mutex is not reentrant, so code holding it must not call anything that locks it
         * again.
         */
        internal val cacheWriteMutex = Mutex()
        /**
         * Shared by chart and watchlist writes, so the numbers rise across both kinds of write.
         */
        private val cacheWriteSequence = AtomicLong()
        internal val latestWatchlistCacheWrite = AtomicLong()
        internal val latestChartCacheWrites = ConcurrentHashMap<String, Long>()

        // Single daemon thread; the oldest queued log task is dropped when the queue is full.
        private val clientLogExecutor = ThreadPoolExecutor(
            1,
            1,
            30L,
            TimeUnit.SECONDS,
            ArrayBlockingQueue(64),
            { runnable ->
                val thread = Thread(runnable, "quanolin-client-log")
                // A daemon thread does not keep the process alive. allowCoreThreadTimeOut lets it
                // exit after 30 s idle, and the next log starts a new one.
                thread.isDaemon = true
                thread
            },
            ThreadPoolExecutor.DiscardOldestPolicy(),
        ).apply { allowCoreThreadTimeOut(true) }
    }
}

