package com.quanolin.app

import android.content.Context
import android.os.Build
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedHashMap
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class ApiClient(private val appContext: Context) {
    private val secureAccountStore by lazy { SecureAccountStore(appContext) }

    internal fun requestStockQuote(symbol: String): WatchStock {
        val stock = parseWatchStock(JSONObject(request("GET", "/api/stocks/$symbol/quote", null)))
        // The check runs before caching, so a quote for another symbol is never stored.
        requireMatchingStock(symbol, stock)
        putQuoteMemory(stock, System.currentTimeMillis())
        return stock
    }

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
        // The error stream may be null, which yields empty text.
        val stream = if (status in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        connection.disconnect()
        // A 403 or a payload asking for session recovery is handed back to the caller instead of failing.
        if (status !in 200..299 && status != 403 && !xueqiuPayloadNeedsSessionRecovery(text)) {
            throw IOException("xueqiu HTTP $status")
        }
        return text
    }

    internal fun requireMatchingStock(symbol: String, stock: WatchStock) {
        // Only the quoted symbol is normalized, so callers must pass an already normalized symbol.
        if (normalizeStockSymbol(stock.symbol) != symbol) throw IllegalStateException("行情标的校验失败")
    }

    internal suspend fun resynchronizeMarketStream(requestedSymbols: List<String>) {
        // The order of first appearance is kept. Blank symbols are dropped, and only the first 100
        // distinct symbols are synced.
        val symbols = requestedSymbols.map(::normalizeStockSymbol).filter { it.isNotBlank() }.distinct().take(100)
        if (symbols.isEmpty()) return
        val visible = symbols.toSet()
        val cached =
            marketCache.readWatchlist().filter { visible.contains(normalizeStockSymbol(it.symbol)) }
        val cachedBySymbol = LinkedHashMap<String, WatchStock>()
        for (stock in cached) {
            // If the cache holds duplicate rows for a symbol, the later row wins.
            cachedBySymbol[normalizeStockSymbol(stock.symbol)] = stock
        }
        // Symbols without a cached row get a placeholder marked as syncing.
        val rows = symbols.map { symbol ->
            cachedBySymbol[symbol]
                ?: WatchStock(symbol, symbol, "", 0.0, 0.0, 0.0, status = "正在同步")
        }
        synchronizeMarketSnapshotBatches(rows, emptyList())
    }

    internal fun saveAccount(profile: XueqiuProfile) {
        // An invalid profile leaves the saved account untouched.
        if (!isValidBoundProfile(profile)) return
        secureAccountStore.saveToken(profile.accountToken)
        // The token lives only in the secure store. Removing the old plain preference keeps no
        // copy in prefs.
        prefs.edit()
            .putString("account_id", profile.accountId)
            .remove("account_token")
            .putString("xueqiu_user_id", profile.userId)
            .putString("xueqiu_screen_name", profile.screenName)
            .putString("xueqiu_description", profile.description)
            .putString("xueqiu_avatar_url", profile.avatarUrl)
            .apply()
    }

    internal fun saveMarketCursor(cursor: Long, key: String = "market_stream_cursor") {
        if (cursor <= 0L) return
        val previous = prefs.getLong(key, 0L)
        // The stored cursor only moves forward. With 500 stored, saving 300 keeps 500. Zero and
        // negative values are ignored.
        prefs.edit().putLong(key, maxOf(cursor, previous)).apply()
    }

    private fun sendClientLog(
        level: String,
        area: String,
        message: String,
        detail: String,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // The callback gets false only if execute throws. A task dropped by the discard policy
        // never reports.
        runCatching { clientLogExecutor.execute { sendClientLogNow(level, area, message, detail, onComplete) } }
            .onFailure { onComplete?.let { runCatching { it(false) } } }
    }

    private fun sendClientLogNow(
        level: String,
        area: String,
        message: String,
        detail: String,
        onComplete: ((Boolean) -> Unit)?
    ) {
        // Any failure while building or sending reports false, never an exception.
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
                // Account headers are sent only when both the id and the token are present.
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
        // Exceptions thrown by the callback are swallowed.
        onComplete?.let { runCatching { it(report) } }
    }

    companion object {
        /**
         * One worker thread with room for 32 queued reports. When the queue is full, DiscardPolicy
         * silently drops the task, and its onComplete never runs. The daemon thread stops after 30
         * idle seconds.
         */
        private val clientLogExecutor: ThreadPoolExecutor = ThreadPoolExecutor(
            1,
            1,
            30L,
            TimeUnit.SECONDS,
            ArrayBlockingQueue(32),
            { runnable -> Thread(runnable, "QuanoLinClientLog").apply { isDaemon = true } },
            ThreadPoolExecutor.DiscardPolicy()
        ).apply { allowCoreThreadTimeOut(true) }
    }

    internal fun setMarketCursor(cursor: Long, key: String = "market_stream_cursor") {
        // Unlike saveMarketCursor, this can move the cursor backward. Negative values are stored
        // as 0.
        prefs.edit().putLong(key, if (cursor < 0L) 0L else cursor).apply()
    }

}
