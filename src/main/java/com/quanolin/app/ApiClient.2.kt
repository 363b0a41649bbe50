package com.quanolin.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Pattern

class ApiClient(private val appContext: Context) {
    internal val prefs: SharedPreferences by kotlin.lazy {
        appContext.getSharedPreferences("quanolin-client", Context.MODE_PRIVATE)
    }
    private val secureAccountStore by kotlin.lazy {
        SecureAccountStore(appContext)
    }
    internal val marketCache by kotlin.lazy {
        MarketCache(appContext)
    }
    private val watchlistScrollActive = AtomicBoolean(false)
    private val lastWatchlistInteractionAtMs = AtomicLong(0L)
    private val marketBackfillPausedUntilMs = AtomicLong(0L)
    private val streamClient by kotlin.lazy {
        OkHttpClient.Builder()
            .build()
    }
    private val apiHttpClient by kotlin.lazy {
        OkHttpClient.Builder()
            .build()
    }
    private val appVersion: String by kotlin.lazy {
        runCatching {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName.orEmpty()
        }.getOrDefault("")
    }
    private val appVersionCode: Int by kotlin.lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // toInt keeps only the low 32 bits of the long version code.
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionCode
        }
    }

    /**
     * All three conditions must hold. For example, an interaction at 10,000 ms elapsed keeps
     * backfill paused until 10,500 ms.
     */
    private fun isMarketBackfillIdle(): Boolean {
        return !watchlistScrollActive.get() &&
            SystemClock.elapsedRealtime() >= marketBackfillPausedUntilMs.get() &&
            SystemClock.elapsedRealtime() - lastWatchlistInteractionAtMs.get() >= 500L
    }

    // Xueqiu answers with an HTML challenge page instead of JSON when it wants the user to verify access.
    private fun isXueqiuAccessVerificationPayload(text: String): Boolean {
        // Only the first 300 characters are inspected. Because && binds tighter than ||, a "302
        // Found" title counts only when openresty also appears.
        val head = text.trim().take(300).lowercase(Locale.ROOT)
        return xueqiuPayloadNeedsSessionRecovery(text) || head.startsWith("<!doctype") ||
            head.startsWith("<html") ||
            head.contains("<title>302 found</title>") && head.contains("openresty")
    }

    internal fun fetchXueqiuCubePayloadOnDevice(cubeSymbol: String, accountId: String): String {
        val symbol = normalizeCubeSymbol(cubeSymbol)
        var authDeferredError = false
        // Each endpoint is requested on its own. A failed, verification or unparsable response is
        // logged and dropped, so the rest can still be merged.
        val payloads = mapOf(
            "show" to "/cubes/show.json?symbol=$symbol",
            "current" to "/cubes/rebalancing/current.json?cube_symbol=$symbol",
            "history" to "/cubes/rebalancing/history.json?cube_symbol=$symbol&count=20&page=1",
        ).mapNotNull { (key, path) ->
            runCatching {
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
        // The result starts as a copy of the show payload, or an empty object. Current is nested
        // under "current", and the history arrays are lifted to the top level.
        val combined = JSONObject(show?.toString() ?: "{}")
        current?.let { combined.put("current", it) }
        history?.optJSONArray("list")?.let { combined.put("list", it) }
        history?.optJSONArray("rebalancing_histories")?.let { combined.put("rebalancing_histories", it) }
        // Finding any one of these key names anywhere in the merged JSON counts as a holdings
        // snapshot. The match ignores case.
        val isSnapshot = combined.toString().let { text ->
            text.contains("\"holdings\"", ignoreCase = true) ||
                text.contains("\"rebalancing_histories\"", ignoreCase = true) ||
                text.contains("\"target_weight\"", ignoreCase = true)
        }
        // The verification message is used only when some path returned a verification page;
        // otherwise the message says no holdings were read.
        check(isSnapshot) { if (authDeferredError) "雪球要求访问验证，请在“我的”打开雪球页面完成验证" else "没有读到组合持仓" }
        return combined.toString()
    }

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
                    // A payload that contains "ZH" is still handed to the parser even when it
                    // looks like a verification page; only pages without it are dropped here.
                    if (isXueqiuAccessVerificationPayload(it) && !it.contains("ZH")) {
                        authDeferredError = true
                        sendClientLog("warn", "monitor", "雪球关注组合要求访问验证", "path=$path bytes=${it.length}")
                        return@flatMap emptyList()
                    }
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
        // With no parsed path, one of these checks always throws. The verification message takes
        // priority over the generic one.
        if (loadedCount == 0) {
            check(!authDeferredError) { "雪球要求访问验证，请在“我的”打开雪球页面完成验证" }
            check(false) { "雪球关注组合暂时不可用" }
        }
        // This removes duplicates by symbol, keeping the first occurrence in path order.
        return candidates
            .fold(LinkedHashMap<String, XueqiuCubeCandidate>()) { acc, candidate ->
                acc.apply {
                    putIfAbsent(candidate.symbol, candidate)
                }
            }
            .values
            .toList()
    }

    internal fun fetchXueqiuWatchlistOnDevice(accountId: String, userId: String, cachedCount: Int): List<WatchStock> {
        var groupCount = 0
        var authDeferredError = false

        // Paths are tried in order until one parses to a non-empty list. An empty parse falls
        // through to the next path, and groupCount rises even when every path fails.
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
            // The main group is always kept. Other groups are discovered and fetched only when the
            // main result is not judged complete against cachedCount.
            if (isCompleteXueqiuWatchlistResponse(mainStocks.size, cachedCount)) {
                addAll(mainStocks)
            } else {
                addAll(mainStocks)
                discoveredGroups = true
            }
            if (discoveredGroups) {
                discoverXueqiuWatchGroups(accountId, userId)
                    .filterNot { (pid, category) -> pid == 1 && category == "-1" }
                    .forEach { (pid, category) -> addAll(fetchGroup(pid, category)) }
            }
        }.filter { it.symbol.isNotBlank() }
            .distinctBy { it.symbol.normalizeStockSymbol() }

        // Verification pages only cause an error when nothing was found, so partial results from
        // other groups are still returned.
        if (stocks.isEmpty() && authDeferredError) {
            check(false) { "雪球要求访问验证，请在“我的”打开雪球页面完成验证" }
        }
        if (stocks.isNotEmpty()) {
            sendClientLog("info", "watchlist", "手机端读到雪球自选", "groups=$groupCount cached=$cachedCount unique=${stocks.size}")
        }
        return stocks
    }

    private fun friendlyHttpError(status: Int, path: String, body: String): String {
        // This specific case must be checked before the generic 401 case.
        if (status == 401 && path == "/api/xueqiu/credential") {
            return "未识别到雪球账号。请先在下方网页完成登录，再点击保存。"
        }
        if (status == 401) {
            return "请先绑定雪球账号后使用雪屋。"
        }
        if (path.startsWith("/api/stocks/") && status == 404) {
            return stockMarketDataUnavailableMessage()
        }
        // A non-blank "message" from a JSON body is preferred; otherwise the generic text shows
        // the status.
        return runCatching {
            JSONObject(body).optString("message").takeIf(String::isNotBlank)
        }.getOrNull() ?: "请求失败，请稍后再试（HTTP $status）"
    }

    private val accountId: String get() = prefs.getString("account_id", "").orEmpty()

    private val accountToken: String get() = secureAccountStore.token()

    private val baseUrl: String
        get() {
            // A stored URL is used only if it is in APPROVED_BACKEND_URLS; anything else falls
            // back to the default.
            val storedUrl = prefs
                .getString("backend_url", "https://203.0.113.10")
                ?.takeIf { APPROVED_BACKEND_URLS.contains(it) }
            return storedUrl ?: "https://203.0.113.10"
        }

    private fun looksLikeTradableSymbol(value: String): Boolean {
        // Each pattern must match the whole string and is case-sensitive, so "SH600000" matches
        // but "sh600000" does not.
        return Pattern.compile("(SH|SZ|BJ)\\d{6}").matcher(value).matches() || Pattern.compile("HK\\d{5}")
            .matcher(value)
            .matches()
            || Pattern.compile("[A-Z.]{1,8}").matcher(value).matches()
    }

    private fun monitorSnapshotKey(): String {
        // Snapshots are kept per account, and "unbound" separates the no-account case.
        val scope = accountId.ifBlank { "unbound" }
        return "monitor_healthy_snapshot_$scope"
    }

    internal fun parseCubeSync(text: String): CubeSync {
        val json = JSONObject(text)
        // A missing "cubes" array yields an empty list.
        val cubesArray = json.optJSONArray("cubes") ?: JSONArray()
        val cubes = parseCubes(cubesArray)
        return CubeSync(
            status = json.optString("status", "unknown"),
            message = json.optString("message", "组合同步完成"),
            cubes = cubes,
            updatedAt = json.optString("updatedAt").takeIf(String::isNotBlank),
            diagnostics = json.optString("diagnostics"),
        ).apply {
            // This runs on every parse, including when the cube list is empty.
            persistHealthyMonitorSnapshot(cubes)
        }
    }

    companion object
}
