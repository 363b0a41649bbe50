package com.quanolin.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class ApiClient {
    private val watchlistScrollActive = AtomicBoolean(false)
    internal val orderBookMemoryCache = ConcurrentHashMap<String, OrderBookMemoryEntry>()
    private val marketBackfillPreemptionGeneration = AtomicLong(0L)

    private suspend fun synchronizeBatch(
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
        // Captured before the network call, so a generation bump while the request is in flight
        // makes the response stale.
        val requestGeneration = marketBackfillPreemptionGeneration.get()
        val responseText = request(
            method = "POST",
            path = "/api/market/snapshots/batch",
            body = body,
            priority = throwIfPreempted
        )
        // Give up when the watchlist is scrolling or a newer backfill generation has started.
        if (throwIfPreempted && (watchlistScrollActive.get() || marketBackfillPreemptionGeneration.get() != requestGeneration)) {
            throw MarketBackfillPreemptedException()
        }
        val root = org.json.JSONObject(responseText)
        val parsed = parseMarketSnapshots(root.optJSONArray("snapshots") ?: JSONArray())
        // Checked again after parsing, because scrolling or a new generation can start while the
        // response is being parsed; nothing is applied or queued once preempted.
        if (throwIfPreempted && (watchlistScrollActive.get() || marketBackfillPreemptionGeneration.get() != requestGeneration)) {
            throw MarketBackfillPreemptedException()
        }
        // When updates are not applied, the snapshots are only queued for a cache write.
        if (applyUpdates) applyMarketSnapshots(parsed) else enqueueMarketBackfillSnapshotWrite(parsed)
        // If the response carries no cursor, the stored cursor is kept unchanged.
        val newCursor = root.optLong("cursor", prefs.getLong("market_stream_cursor", 0L))
        // A resync response stores its cursor through setMarketCursor; every other response goes
        // through saveMarketCursor.
        if (root.optBoolean("resyncRequired")) {
            setMarketCursor(newCursor)
        } else {
            saveMarketCursor(newCursor)
        }
    }
    private fun warmMarketSnapshotCaches(snapshots: List<MarketSnapshot>, applyGenerations: Boolean = true) {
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
        // Quotes are collected and written to memory as one batch first, then persisted in the
        // background.
        if (quoteUpdates.isNotEmpty()) {
            putQuoteMemoryBatch(quoteUpdates)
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
    suspend fun compareStocks(symbols: List<String>): List<MarketExchangeRanking> = withContext(Dispatchers.IO) {
        val payload = request(method = "POST", path = "/api/market/compare", body = JSONObject().put("symbols", JSONArray(symbols)).toString())
        // A missing "rows" array gives an empty list, and entries that are not objects are
        // skipped.
        val array = JSONObject(payload).optJSONArray("rows") ?: JSONArray()
        (0 until array.length()).mapNotNull { index ->
            val item = array.optJSONObject(index) ?: return@mapNotNull null
            MarketExchangeRanking(
                symbol = item.optString("symbol"),
                current = item.optDouble("current", 0.0),
                changePercent = item.optDouble("changePercent", 0.0),
                amount = item.optDouble("amount", 0.0),
                amplitude = item.optDoubleOrNull("amplitude"),
                peTtm = item.optDoubleOrNull("peTtm"),
                peDynamic = item.optDoubleOrNull("peDynamic"),
                peStatic = item.optDoubleOrNull("peStatic"),
                marketCapital = item.optDoubleOrNull("marketCapital"),
                tradingStatus = item.optString("tradingStatus"),
                marketStatus = item.optString("marketStatus"),
                updatedAt = item.optString("updatedAt")
            )
        }
    }
    suspend fun assignWatchlistTag(symbol: String, tagId: String?): List<WatchStock> =
        withContext(Dispatchers.IO) {
            // Single-symbol form of assignWatchlistTags, which also sends a tag change to the
            // server. A null tagId is put into the body as given.
            assignWatchlistTags(listOf(symbol), tagId)
        }
    suspend fun assignWatchlistTags(symbols: List<String>, tagId: String?): List<WatchStock> =
        withContext(Dispatchers.IO) {
            request(
                method = "PUT",
                path = "/api/watchlist/tag",
                body = JSONObject()
                    .put("symbols", JSONArray(symbols))
                    .put("tagId", tagId)
                    .toString()
            ).parseWatchlist()
        }
    private fun xueqiuFollowedCubePaths(): List<String> = listOf(
        "/v4/stock/portfolio/stocks.json?category=1&pid=-1&type=1&size=10000"
    )
    private fun xueqiuStockFrom(item: JSONObject): WatchStock? {
        // Prefers a nested "quote" object, then "stock", then the item itself.
        val source = listOf(
            item.optJSONObject("quote"),
            item.optJSONObject("stock"),
            item
        ).firstOrNull { it != null } ?: item
        // Key order matters: "symbol" wins over "code", "stock_symbol" and "stockSymbol".
        val symbol = normalizeStockSymbol(
            source.optString("symbol")
                .ifBlank { source.optString("code") }
                .ifBlank { source.optString("stock_symbol") }
                .ifBlank { source.optString("stockSymbol") }
        )
        // Entries without a tradable symbol return null so that callers can skip them.
        if (symbol.isBlank() || !looksLikeTradableSymbol(symbol)) return null
        val rawName = source.optString("name")
            .ifBlank { source.optString("stock_name") }
            .ifBlank { source.optString("stockName") }
            .ifBlank { symbol }
        // Price fields start at zero and are marked unreliable until a quote refresh fills them
        // in.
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
    fun backendUrl(): String = baseUrl
    suspend fun deleteAccount() = withContext(Dispatchers.IO) {
        request(method = "DELETE", path = "/api/account", body = null)
    }
    fun clearAccount() {
        // Read before anything is cleared, while the account state it is derived from is still
        // present.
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
    fun absoluteBackendUrl(path: String): String {
        // https URLs pass through unchanged and http URLs are rejected. Relative paths are joined
        // to baseUrl with their leading slashes trimmed, so "/a/b" and "a/b" both give
        // "$baseUrl/a/b".
        return when {
            path.startsWith("https://") -> path
            path.startsWith("http://") -> throw IllegalArgumentException("服务器返回了不安全的下载地址")
            else -> "$baseUrl/${path.trimStart('/')}"
        }
    }
    suspend fun approveOpsLogin(code: String): Boolean = withContext(Dispatchers.IO) {
        val payload = request(
            method = "POST",
            path = "/api/ops/login",
            body = JSONObject().put("code", code).toString()
        )
        // The result is true only when data.approved is literally true; a missing "data" object
        // yields false.
        JSONObject(payload)
            .optJSONObject("data")
            ?.optBoolean("approved", false) == true
    }

    companion object {
        /**
         * SupervisorJob keeps one failed write from cancelling the others. The scope lives in the
         * companion, so every instance shares it.
         */
        internal val cacheWriteScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
