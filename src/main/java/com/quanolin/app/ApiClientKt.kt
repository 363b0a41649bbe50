/*
 * Shared helpers for a stock-tracking client: they normalize stock and cube symbols, check saved
 * Xueqiu account and profile data, merge and trim chart point series, and build request paths,
 * payloads and cursor keys for the backend. Cube payloads go through cubePayloadSemanticDigest,
 * which hashes only the holding-related root keys after removing price-driven fields, and through
 * compressedClientCubePayload, which wraps the gzip-base64 form for upload. The chart helpers all
 * read STOCK_CHART_PERIODS and the stock's trading status, so preload, warmup and default-period
 * choices agree. The functions keep no mutable state, and the backfill dispatcher is built once,
 * on first use.
 */
package com.quanolin.app

import android.os.Process
import java.io.InterruptedIOException
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import org.json.JSONArray
import org.json.JSONObject
import okio.Buffer
import okio.GzipSink
import okio.buffer

private const val CANARY_DIAGNOSTIC_EVENTS = "events"
private const val CANARY_DIAGNOSTIC_PREFS = "quanolin_canary_diagnostics"
private const val CUBE_PAYLOAD_DIGEST_PREFIX = "cube_payload_semantic_digest_v1"
/**
 * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
 */
private const val CUBE_PAYLOAD_FULL_UPLOAD_INTERVAL_MS = 30L * 60L * 1000L
private const val CUBE_PAYLOAD_LAST_UPLOAD_PREFIX = "cube_payload_last_upload_v1"
const val DEFAULT_BACKEND_URL = "https://203.0.113.10"
const val FALLBACK_BACKEND_URL = "https://fallback.example"
private const val MARKET_BACKFILL_IDLE_GRACE_MS = 500L
private const val MARKET_BATCH_MAX_SIZE = 100
private const val RESTORING_ACCOUNT_TOKEN = "restoring-local-account"
private const val STARTUP_WATCHLIST_KEY = "startup_watchlist_snapshot_v1"

/**
 * Account and watchlist auto-sync compare calendar dates in this zone, not elapsed hours.
 */
private val ACCOUNT_DATA_SYNC_ZONE: ZoneId = ZoneId.of("Asia/Shanghai")

/**
 * Only these root keys feed the cube digest, in this listed order, so changes under any other root
 * key leave the digest unchanged.
 */
private val CUBE_SEMANTIC_ROOT_KEYS = listOf(
    "holdings",
    "stocks",
    "current",
    "list",
    "rebalancing_histories",
)

/**
 * These field names are dropped at every object depth before hashing, so two payloads that differ
 * only in these values give the same digest.
 */
private val CUBE_VOLATILE_FIELDS = setOf(
    "current_price",
    "market_value",
    "net_value",
    "daily_gain",
    "daily_gain_percent",
    "total_gain",
    "total_gain_percent",
    "updated_at",
    "timestamp",
    "time",
    "followers_count",
    "follower_count",
    "rank",
    "volume",
    "amount",
)

// Single low-priority daemon thread for market backfill work.
internal val MARKET_BACKFILL_DISPATCHER: ExecutorCoroutineDispatcher by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    // A single thread runs backfill tasks one at a time, in the order they are submitted.
    Executors.newSingleThreadExecutor { runnable ->
        Thread({
            // Process.setThreadPriority acts on the calling thread, so it has to run inside the
            // new thread before the task starts.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            runnable.run()
        }, "quanolin-market-backfill").apply {
            // As a daemon, this thread does not keep the process alive once other threads finish.
            isDaemon = true
            priority = Thread.MIN_PRIORITY
        }
    }.asCoroutineDispatcher()
}

internal val APPROVED_BACKEND_URLS = listOf(DEFAULT_BACKEND_URL, FALLBACK_BACKEND_URL)

/**
 * JSONObject throws JSONException on text that is not a JSON object. A payload with none of the
 * root keys hashes the text "{}".
 */
internal fun cubePayloadSemanticDigest(payload: String): String {
    val root = JSONObject(payload)
    val keys = CUBE_SEMANTIC_ROOT_KEYS.filter(root::has)
    val canonical = keys.joinToString(prefix = "{", postfix = "}") { key ->
        JSONObject.quote(key) + ":" + canonicalCubeSemanticValue(root.opt(key))
    }
    val bytes = MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray(Charsets.UTF_8))
    // Each byte is masked to 0..255 and printed as two lowercase hex digits, which gives a
    // 64-character string for SHA-256.
    return bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }
}

// Order-independent text form of a cube value, ignoring fields that change with market prices.
private fun canonicalCubeSemanticValue(value: Any?): String =
    when (value) {
        // Null and JSONObject.NULL both give "null", so a missing value and an explicit null look
        // alike. Array elements are sorted by their canonical text, so [2,1] and [1,2] both become
        // "[1,2]". Strings are quoted, which keeps the string "1" distinct from the number 1.
        null, JSONObject.NULL -> "null"
        is JSONObject -> value.keys().asSequence()
            .filterNot(CUBE_VOLATILE_FIELDS::contains)
            .sorted()
            .joinToString(prefix = "{", postfix = "}") { key ->
                JSONObject.quote(key) + ":" + canonicalCubeSemanticValue(value.opt(key))
            }
        is JSONArray -> (0 until value.length()).map { index ->
            canonicalCubeSemanticValue(value.opt(index))
        }.sorted().joinToString(prefix = "[", postfix = "]")
        is Number, is Boolean -> value.toString()
        else -> JSONObject.quote(value.toString())
    }

/**
 * The payloadEncoding field tells the receiver to base64-decode and then gunzip the payload.
 */
internal fun compressedClientCubePayload(symbol: String, name: String, payload: String): JSONObject =
    JSONObject()
        .put("symbol", symbol)
        .put("name", name)
        .put("payload", gzipBase64Payload(payload))
        .put("payloadEncoding", "gzip-base64")

/**
 * The result is how long a cached chart for each period counts as fresh: "week" gives 300,000 ms,
 * and unlisted periods such as "five_day" fall to 30,000 ms.
 */
internal fun clientChartMemoryFreshMillis(period: String): Long =
    when (period) {
        "minute" -> 8_000L
        "day" -> 60_000L
        "week", "month" -> 5 * 60_000L
        else -> 30_000L
    }

/**
 * The result is true when there has been no sync yet, when the clock has gone backwards, or when
 * the calendar date has changed. For example, a sync at 23:50 and a check at 00:10 the next day
 * return true even though only twenty minutes have passed.
 */
internal fun shouldAutoSyncAccountData(lastSyncAt: Long, nowMs: Long): Boolean {
    if (lastSyncAt <= 0L || nowMs < lastSyncAt) return true
    val zone = ACCOUNT_DATA_SYNC_ZONE
    return Instant.ofEpochMilli(lastSyncAt).atZone(zone).toLocalDate() !=
        Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
}

/**
 * The watchlist uses the same once-per-calendar-day rule as account data.
 */
internal fun shouldAutoSyncWatchlist(lastSyncAt: Long, nowMs: Long): Boolean =
    shouldAutoSyncAccountData(lastSyncAt, nowMs)

/**
 * For example, "600519" becomes "SH600519", " 00700 " becomes "HK00700" and "aapl" becomes "AAPL".
 * Six-digit codes starting with 1, 2, 5 or 7 are returned only trimmed and uppercased.
 */
internal fun normalizeStockSymbol(input: String): String {
    val raw = input.trim().uppercase()
    return when {
        raw.length == 6 && raw.all(Char::isDigit) && raw.first() in "69" -> "SH$raw"
        raw.length == 6 && raw.all(Char::isDigit) && raw.first() in "03" -> "SZ$raw"
        raw.length == 6 && raw.all(Char::isDigit) && raw.first() in "48" -> "BJ$raw"
        raw.length == 5 && raw.all(Char::isDigit) -> "HK$raw"
        else -> raw
    }
}

/**
 * This takes the first ZH run found anywhere in the uppercased text, so pasted text ending in
 * "zh123456" gives "ZH123456". Without a match it returns the trimmed, uppercased input.
 */
internal fun normalizeCubeSymbol(input: String): String {
    val raw = input.trim().uppercase()
    return Regex("ZH[0-9A-Z]+").find(raw)?.value ?: raw
}

internal fun stockMarketDataUnavailableMessage(): String = "TickFlow暂不可用，暂时无法显示实时价格。"

/**
 * Only a blank name falls back to the normalized symbol, so ("600519", "") gives "SH600519". A
 * non-blank name is returned trimmed, even when it is itself the symbol.
 */
internal fun displayStockName(symbol: String, name: String): String {
    val normalized = normalizeStockSymbol(symbol)
    val cleanName = name.trim()
    return when {
        cleanName.isBlank() || normalizeStockSymbol(cleanName) == normalized -> cleanName.ifBlank { normalized }
        else -> cleanName
    }
}

/**
 * The result is false for null or invalid profiles. For a valid bound profile it is true when the
 * screen name is blank or starts with the checked prefix.
 */
internal fun needsDisplayProfileRefresh(profile: XueqiuProfile?): Boolean =
    profile?.takeIf(::isValidBoundProfile)?.let { bound ->
        bound.screenName.isBlank() || bound.screenName.startsWith("雪球用户")
    } == true

/**
 * The accountId must equal "xueqiu-" followed by the untrimmed userId exactly, so a userId with
 * spaces fails here even though isValidXueqiuUserId trims it.
 */
internal fun isValidBoundProfile(profile: XueqiuProfile?): Boolean {
    return profile != null &&
        profile.loggedIn &&
        isValidXueqiuUserId(profile.userId) &&
        profile.accountId == "xueqiu-${profile.userId}" &&
        profile.accountToken.isNotBlank()
}

internal fun isValidSavedXueqiuAccount(accountId: String, accountToken: String, userId: String): Boolean =
    isValidXueqiuUserId(userId) &&
        accountId == "xueqiu-$userId" &&
        accountToken.isNotBlank()

internal fun isValidSavedXueqiuAccountHint(accountId: String, userId: String): Boolean =
    isValidXueqiuUserId(userId) && accountId == "xueqiu-$userId"

/**
 * The value must be at least two digits with no leading zero: "7" and "0123" fail, and "12"
 * passes.
 */
internal fun isValidXueqiuUserId(value: String): Boolean {
    return value.trim().matches(Regex("[1-9]\\d+"))
}

internal fun mergeXueqiuProfileDisplay(
    restoredProfile: XueqiuProfile?,
    remote: XueqiuProfile,
): XueqiuProfile {
    // The remote profile is kept unchanged unless it is valid and belongs to the same user as the
    // restored one. Only in that case are its blank or placeholder fields filled from the restored
    // profile.
    if (!isValidBoundProfile(remote) || restoredProfile == null || restoredProfile.userId != remote.userId) {
        return remote
    }
    return remote.copy(
        screenName = remote.screenName
            .takeIf { it.isNotBlank() && !it.startsWith("雪球用户") }
            ?: restoredProfile.screenName,
        description = remote.description.ifBlank { restoredProfile.description },
        avatarUrl = remote.avatarUrl.ifBlank { restoredProfile.avatarUrl },
    )
}

/**
 * When one side has no points, the other side is returned whole. The patch message wins unless it
 * is blank.
 */
internal fun mergeStockChartPatch(existing: StockChart, patch: StockChart): StockChart {
    if (existing.points.isEmpty()) return patch
    if (patch.points.isEmpty()) return existing
    // Patch points replace existing points with the same time.
    val pointsByTime = LinkedHashMap<Any?, StockChartPoint>(existing.points.size + patch.points.size)
    for (point in existing.points) {
        pointsByTime[point.time] = point
    }
    for (point in patch.points) {
        pointsByTime[point.time] = point
    }
    // Times are compared as strings, so the order is lexicographic.
    val mergedPoints = pointsByTime.values.sortedBy { it.time }
    return existing.copy(
        points = mergedPoints,
        message = patch.message.ifBlank { existing.message },
    )
}

/**
 * For example, with "chart" and 5 periods, 100 / 5 = 20 symbols per batch. A count of 0 is treated
 * as 1, which gives 100. A count of 200 gives 0, which is raised to 1.
 */
internal fun marketSnapshotSyncBatchLimit(datasets: Collection<String>, chartPeriodCount: Int): Int {
    if (!datasets.contains("chart")) return MARKET_BATCH_MAX_SIZE
    return (MARKET_BATCH_MAX_SIZE / chartPeriodCount.coerceAtLeast(1)).coerceIn(1, MARKET_BATCH_MAX_SIZE)
}

/**
 * Input order and duplicates after normalization do not change the key: ["SH600519", "600519"] and
 * ["600519"] map alike. Because the key uses a 32-bit hashCode, different symbol sets can collide.
 */
internal fun marketStreamCursorKey(symbols: Collection<String>): String {
    val key = symbols
        .map(::normalizeStockSymbol)
        .filter { it.isNotBlank() }
        .distinct()
        .sorted()
        .joinToString(",")
    return "market_stream_cursor:${key.hashCode()}"
}

internal fun watchlistChartPreloadPeriods(stock: WatchStock): List<String> =
    availableStockChartPeriods(stock).map { it.first }

/**
 * This returns every available period except the default, which is the first in the list.
 */
internal fun secondaryStockChartWarmupPeriods(stock: WatchStock): List<String> {
    val defaultPeriod = defaultStockChartPeriod(stock)
    return watchlistChartPreloadPeriods(stock).filter { it != defaultPeriod }
}

/**
 * The result has one (symbol, first period) pair per stock. Stocks with no periods, meaning
 * unlisted or unsupported, are skipped.
 */
internal fun visibleStockChartPreloadRequests(stocks: List<WatchStock>): List<Pair<String, String>> {
    val periodsByStock = stocks.associateWith(::watchlistChartPreloadPeriods)
    return stocks.mapNotNull { stock ->
        periodsByStock.getValue(stock).firstOrNull()?.let { period -> stock.symbol to period }
    }
}

/**
 * The result is null for a missing key, a JSON null, or a non-finite number. Because optDouble
 * gives NaN for non-numeric text, such text also becomes null.
 */
internal fun nullableDouble(json: JSONObject, name: String): Double? =
    if (json.isNull(name) || !json.has(name)) null else json.optDouble(name).takeUnless { it.isNaN() || it.isInfinite() }

/**
 * JSONObject.put rejects NaN and infinite doubles, so those values, like null, are written as JSON
 * null.
 */
internal fun JSONObject.putNullableDouble(name: String, value: Double?): JSONObject =
    put(name, value?.takeUnless { it.isNaN() || it.isInfinite() } ?: JSONObject.NULL)

internal fun gzipBase64Payload(value: String): String {
    val buffer = Buffer()
    // Closing the sink through use writes the gzip trailer. Reading the buffer before the close
    // would give an incomplete stream.
    GzipSink(buffer).buffer().use { sink -> sink.writeUtf8(value) }
    return buffer.readByteString().base64()
}

/**
 * For example, 50 items with a total of 0 (unknown) returns true, 50 of 80 returns false, and 0
 * items always returns false.
 */
internal fun isCompleteXueqiuWatchlistResponse(responseCount: Int, totalCount: Int): Boolean =
    responseCount > 0 && (totalCount <= 0 || responseCount >= totalCount)

/**
 * Both spellings of cancel are matched, along with an interrupted current thread, so any of these
 * counts as an expected cancellation.
 */
internal fun isExpectedRequestCancellation(error: InterruptedIOException): Boolean {
    val message = error.message.orEmpty()
    return Thread.currentThread().isInterrupted ||
        message.contains("canceled", ignoreCase = true) ||
        message.contains("cancelled", ignoreCase = true) ||
        message.contains("interrupted", ignoreCase = true)
}

/**
 * The category is clamped, so 0 becomes 1 and 7 becomes 3, and a blank pid becomes "-1". The
 * result holds three paths without a uid, followed by three uid-scoped paths when userId is not
 * blank.
 */
internal fun xueqiuWatchlistAttemptPaths(category: Int, pid: String, userId: String): List<String> {
    val normalizedCategory = category.coerceIn(1, 3)
    val normalizedPid = pid.ifBlank { "-1" }
    val categoryQuery = "category=$normalizedCategory&pid=$normalizedPid"
    val generationPaths = listOf(
        "/v5/stock/portfolio/stock/list.json?$categoryQuery&size=10000",
        "/v5/stock/portfolio/stock/list.json?$categoryQuery&page=1&size=10000",
        "/v4/stock/portfolio/stocks.json?$categoryQuery&type=1&size=10000",
    )
    val userScopedPaths = userId.trim().takeIf(String::isNotEmpty)?.let { trimmedUserId ->
        listOf(
            "/v5/stock/portfolio/stock/list.json?uid=$trimmedUserId&$categoryQuery&size=10000",
            "/v5/stock/portfolio/stock/list.json?uid=$trimmedUserId&$categoryQuery&page=1&size=10000",
            "/v4/stock/portfolio/stocks.json?uid=$trimmedUserId&$categoryQuery&type=1&size=10000",
        )
    }.orEmpty()
    return generationPaths + userScopedPaths
}

/**
 * The key plus its value, up to the next &, whitespace, comma or semicolon, is replaced with
 * key=***: "token=abc&x=1" becomes "token=***&x=1". Any remaining bare 11-digit number starting
 * with 13 to 19 becomes "mobile=***".
 */
internal fun sanitizeClientLog(value: String): String {
    val keyValueSensitive = Regex(
        pattern = "(?i)(cookie|token|authorization|password|验证码|手机号|phone|mobile)(?:\\s*[:=]\\s*(?:bearer\\s+|basic\\s+)?)?[^&\\s,;]*",
    )
    val bareMobile = Regex("\\b1[3-9]\\d{9}\\b")
    return value.replace(keyValueSensitive) { match ->
        "${match.groupValues[1]}=***"
    }.replace(bareMobile, "mobile=***")
}

/**
 * The result is true for any GET, and for these three exact paths whatever the method. A path with
 * a query string does not match.
 */
internal fun isSafeBackendFailoverRequest(method: String, path: String): Boolean =
    method.equals("GET", ignoreCase = true) ||
        path == "/api/market/snapshots/batch" ||
        path == "/api/market/interest" ||
        path == "/api/client/logs"

/**
 * A local stand-in backend: plain http on the loopback host with an explicit port, for example
 * "http://127.0.0.1:8765" or "http://localhost:8765".
 */
internal fun isLoopbackBackendUrl(url: String): Boolean =
    Regex("http://(127\\.0\\.0\\.1|localhost):\\d{1,5}").matches(url)

/**
 * Chart periods a stock offers, as (period, label) pairs in display order; unlisted or
 * unsupported stocks offer none.
 */
internal fun availableStockChartPeriods(stock: WatchStock): List<Pair<String, String>> =
    if (stock.tradingStatus == "unlisted" || stock.tradingStatus == "unsupported") {
        emptyList()
    } else {
        STOCK_CHART_PERIODS
    }

/**
 * The order of this list sets the default period ("minute") and the order of preloading.
 */
private val STOCK_CHART_PERIODS = listOf(
    "minute" to "分时",
    "five_day" to "五日",
    "day" to "日K",
    "week" to "周K",
    "month" to "月K",
)

// The first available period, or null when the stock offers none.
internal fun defaultStockChartPeriod(stock: WatchStock): String? =
    availableStockChartPeriods(stock).firstOrNull()?.first

/**
 * The symbol is ignored here: this overload returns "minute" for any input and is never null,
 * unlike the WatchStock overload.
 */
internal fun defaultStockChartPeriod(symbol: String): String = STOCK_CHART_PERIODS.first().first

// Five-level order books exist only for Shanghai, Shenzhen and Beijing listings.
internal fun stockSupportsOrderBook(symbol: String): Boolean =
    normalizeStockSymbol(symbol).let { Regex("(SH|SZ|BJ)\\d{6}").matches(it) }

internal fun stockSupportsOrderBook(stock: WatchStock): Boolean =
    stock.tradingStatus != "unlisted" && stock.tradingStatus != "unsupported" && stockSupportsOrderBook(stock.symbol)

// Keeps the points of the last five distinct trading dates ("2024-05-06 09:31" has date
// "2024-05-06"), in their original order.
internal fun lastFiveTradingDaysChartPoints(points: List<StockChartPoint>): List<StockChartPoint> {
    // The first ten characters of each time are used as its date. Because distinct keeps
    // first-seen order, takeLast(5) picks the latest days only when the points arrive in time
    // order.
    val days = points.map { it.time.take(10) }.distinct().takeLast(5).toSet()
    return points.filter { it.time.take(10) in days }
}

// Thins the five-day series to at most FIVE_DAY_CHART_MAX_POINTS, always keeping the last point.
internal fun downsampleFiveDayChartPoints(points: List<StockChartPoint>): List<StockChartPoint> {
    if (points.size <= FIVE_DAY_CHART_MAX_POINTS) return points
    // The step is the ceiling of size / max. For 2000 points the step is (2000 + 1209) / 1210 = 2,
    // which keeps indices 1999, 1997, … 1, or 1000 points. Counting from the end guarantees the
    // last index is kept.
    val step = (points.size + FIVE_DAY_CHART_MAX_POINTS - 1) / FIVE_DAY_CHART_MAX_POINTS
    val sampled = points.filterIndexed { index, _ -> (points.size - 1 - index) % step == 0 }
    return if (sampled.last() == points.last()) sampled else sampled + points.last()
}

/**
 * 5 * 242 = 1210 points.
 */
private const val FIVE_DAY_CHART_MAX_POINTS = 5 * 242
