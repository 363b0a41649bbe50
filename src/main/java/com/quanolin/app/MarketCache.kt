/*
 * Keeps a local cache of market data behind a DAO: watchlist quotes, chart candles, order-book
 * levels and keyed snapshots. Quotes and snapshots are copied field by field between domain
 * objects and entity rows. Charts and order books are stored as JSON array strings built with
 * org.json and parsed again on read. Symbols go through normalizeStockSymbol before any keyed
 * write or lookup, so keys stay consistent. Each write stamps rows with the current wall-clock
 * time, and those stamps drive the retention deletes for order books and the interval-limited
 * chart cleanup.
 */
package com.quanolin.app

import android.content.Context
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

class MarketCache(context: Context) {
    private val dao = MarketCacheDatabase.get(context).marketCacheDao()

    /**
     * Rebuilds WatchStock values from cached rows with quoteReliable always false. The stored
     * marketStatus is kept only for the "unlisted" and "unsupported" trading statuses; every other
     * row shows the fixed loading text instead.
     */
    suspend fun readWatchlist(): List<WatchStock> =
        dao.quotes().map { entry ->
            WatchStock(
                symbol = entry.symbol,
                name = entry.name,
                exchange = entry.exchange,
                current = entry.current,
                change = entry.change,
                percent = entry.percent,
                open = entry.open,
                high = entry.high,
                low = entry.low,
                lastClose = entry.lastClose,
                volume = entry.volume,
                amount = entry.amount,
                turnoverRate = entry.turnoverRate,
                peTtm = entry.peTtm,
                peDynamic = entry.peDynamic,
                peStatic = entry.peStatic,
                marketCapital = entry.marketCapital,
                amplitude = entry.amplitude,
                assetType = entry.assetType,
                tradingStatus = entry.tradingStatus,
                marketStatus = if (entry.tradingStatus in setOf("unlisted", "unsupported")) {
                    entry.marketStatus
                } else {
                    "正在获取最新行情"
                },
                quoteReliable = false,
                updatedAt = entry.updatedAt
            )
        }

    /**
     * Treats the list as the complete watchlist: after putQuotes, rows whose symbol is not in it
     * are deleted. An empty list returns before any delete, so the cache is left unchanged.
     */
    suspend fun writeWatchlist(stocks: List<WatchStock>) {
        if (stocks.isEmpty()) return
        dao.putQuotes(quoteEntities(stocks))
        // Keys are normalized the same way as in quoteEntities, so the comparison matches the
        // stored symbols. distinct drops inputs that normalize to the same key.
        dao.deleteQuotesNotIn(stocks.map { normalizeStockSymbol(it.symbol) }.distinct())
    }

    /**
     * Stores only the given quotes and prunes nothing, so refreshing a subset leaves the other
     * cached watchlist rows in place.
     */
    suspend fun writeQuoteUpdates(stocks: List<WatchStock>) {
        if (stocks.isNotEmpty()) dao.putQuotes(quoteEntities(stocks))
    }

    suspend fun readChart(symbol: String, period: String): StockChart? {
        val cleanSymbol = normalizeStockSymbol(symbol)
        val entry = dao.chart(cleanSymbol, period) ?: return null
        // A malformed array or any missing key discards the whole chart, and null is returned
        // rather than a partial series, the same as a cache miss.
        val points = runCatching {
            val rows = JSONArray(entry.pointsJson)
            (0 until rows.length()).map { index ->
                val row = rows.getJSONObject(index)
                StockChartPoint(
                    row.getString("time"),
                    row.getDouble("open"),
                    row.getDouble("close"),
                    row.getDouble("high"),
                    row.getDouble("low"),
                    row.getDouble("volume")
                )
            }
        }.getOrNull() ?: return null
        // The result carries a fixed status text marking it as cached data being refreshed, not
        // the message stored with the row.
        return StockChart(cleanSymbol, period, points, "历史缓存，正在更新")
    }

    suspend fun writeChart(chart: StockChart) {
        // Empty charts are not written, so an earlier non-empty chart for the same symbol and
        // period stays cached.
        if (chart.points.isEmpty()) return
        val rows = JSONArray()
        chart.points.forEach { point ->
            rows.put(
                JSONObject()
                    .put("time", point.time)
                    .put("open", point.open)
                    .put("close", point.close)
                    .put("high", point.high)
                    .put("low", point.low)
                    .put("volume", point.volume)
            )
        }
        // cachedAtMs is the write time, not the time of the candles. The chart retention delete
        // compares against this value.
        dao.putChart(
            CachedChartEntity(
                normalizeStockSymbol(chart.symbol),
                chart.period,
                rows.toString(),
                chart.message,
                System.currentTimeMillis()
            )
        )
        // Runs after putChart, so if cleanup throws, writeChart fails even though the new chart
        // row is already stored.
        cleanupOldChartsIfDue()
    }

    suspend fun readOrderBook(symbol: String): OrderBook? {
        val cleanSymbol = normalizeStockSymbol(symbol)
        val entry = dao.orderBook(cleanSymbol) ?: return null
        // As with charts, a single bad level makes the whole book unreadable, and null is
        // returned.
        val levels = runCatching {
            val rows = JSONArray(entry.levelsJson)
            (0 until rows.length()).map { index ->
                val row = rows.getJSONObject(index)
                OrderBookLevel(
                    row.getString("level"),
                    row.getDouble("bidPrice"),
                    row.getDouble("bidVolume"),
                    row.getDouble("askPrice"),
                    row.getDouble("askVolume")
                )
            }
        }.getOrNull() ?: return null
        return OrderBook(cleanSymbol, levels, "预加载五档，正在更新")
    }

    suspend fun writeOrderBook(book: OrderBook) {
        // Empty books are skipped, which keeps any earlier cached book for the symbol.
        if (book.levels.isEmpty()) return
        val rows = JSONArray()
        book.levels.forEach { level ->
            rows.put(
                JSONObject()
                    .put("level", level.level)
                    .put("bidPrice", level.bidPrice)
                    .put("bidVolume", level.bidVolume)
                    .put("askPrice", level.askPrice)
                    .put("askVolume", level.askVolume)
            )
        }
        val now = System.currentTimeMillis()
        dao.putOrderBook(CachedOrderBookEntity(normalizeStockSymbol(book.symbol), rows.toString(), book.message, now))
        // The cutoff is now minus 1,800,000 ms (30 minutes). A write at 10:00 passes a 9:30
        // cutoff, and the cutoff is not limited to this symbol.
        dao.deleteOldOrderBooks(now - ORDER_BOOK_CACHE_RETENTION_MS)
    }

    /**
     * Dataset and period are lowercased with Locale.ROOT, matching how writeSnapshots stores them,
     * so mixed-case arguments still find the row.
     */
    suspend fun readSnapshot(symbol: String, dataset: String, period: String = ""): MarketSnapshot? {
        return dao.snapshot(
            normalizeStockSymbol(symbol),
            dataset.lowercase(Locale.ROOT),
            period.lowercase(Locale.ROOT)
        )?.toDomain()
    }

    suspend fun readSnapshotGenerations(symbols: List<String>): List<CachedMarketSnapshotGeneration> {
        // Cleaning here is normalize, drop blanks, dedupe, then keep the first 100 distinct
        // symbols. Symbols past 100 are ignored, and an empty result skips the query.
        val cleanSymbols = symbols.map(::normalizeStockSymbol)
            .filter(String::isNotBlank)
            .distinct()
            .take(100)
        if (cleanSymbols.isEmpty()) return emptyList()
        return dao.snapshotGenerations(cleanSymbols)
    }

    /**
     * Uses the same 100-symbol cap. It returns cached snapshots for those symbols without
     * filtering by dataset or period.
     */
    suspend fun readSnapshots(symbols: List<String>): List<MarketSnapshot> {
        val cleanSymbols = symbols.map(::normalizeStockSymbol)
            .filter(String::isNotBlank)
            .distinct()
            .take(100)
        if (cleanSymbols.isEmpty()) return emptyList()
        return dao.snapshots(cleanSymbols).map { it.toDomain() }
    }

    suspend fun readSnapshotsForPeriod(
        symbols: List<String>,
        dataset: String,
        period: String
    ): List<MarketSnapshot> {
        // Uses the same key cleaning. Only dataset and period are lowercased; the symbols rely on
        // normalizeStockSymbol.
        val cleanSymbols = symbols.map(::normalizeStockSymbol)
            .filter(String::isNotBlank)
            .distinct()
            .take(100)
        if (cleanSymbols.isEmpty()) return emptyList()
        return dao.snapshotsForPeriod(
            cleanSymbols,
            dataset.lowercase(Locale.ROOT),
            period.lowercase(Locale.ROOT)
        ).map { it.toDomain() }
    }

    suspend fun writeSnapshots(snapshots: List<MarketSnapshot>) {
        if (snapshots.isEmpty()) return
        // A single timestamp is used for the whole batch, so every row written together shares one
        // cachedAtMs.
        val now = System.currentTimeMillis()
        // distinctBy keeps the first item for each normalized symbol plus raw dataset and period.
        // Case variants such as "Quote" and "quote" are not merged here, and both reach
        // putSnapshots with the same stored key.
        dao.putSnapshots(snapshots.distinctBy { Triple(normalizeStockSymbol(it.symbol), it.dataset, it.period) }.map { item ->
            CachedMarketSnapshotEntity(
                symbol = normalizeStockSymbol(item.symbol),
                dataset = item.dataset.lowercase(Locale.ROOT),
                period = item.period.lowercase(Locale.ROOT),
                generation = item.generation,
                sourceAt = item.sourceAt,
                serverAt = item.serverAt,
                status = item.status,
                capability = item.capability,
                payload = item.payload,
                cachedAtMs = now
            )
        })
    }

    private fun quoteEntities(stocks: List<WatchStock>): List<CachedQuoteEntity> {
        // A single timestamp is used for the whole list, matching the batch behaviour of
        // writeSnapshots.
        val now = System.currentTimeMillis()
        return stocks.map { stock ->
            CachedQuoteEntity(
                symbol = normalizeStockSymbol(stock.symbol),
                name = stock.name,
                exchange = stock.exchange,
                current = stock.current,
                change = stock.change,
                percent = stock.percent,
                open = stock.open,
                high = stock.high,
                low = stock.low,
                lastClose = stock.lastClose,
                volume = stock.volume,
                amount = stock.amount,
                turnoverRate = stock.turnoverRate,
                peTtm = stock.peTtm,
                peDynamic = stock.peDynamic,
                peStatic = stock.peStatic,
                marketCapital = stock.marketCapital,
                amplitude = stock.amplitude,
                assetType = stock.assetType,
                tradingStatus = stock.tradingStatus,
                marketStatus = stock.marketStatus,
                updatedAt = stock.updatedAt,
                cachedAtMs = now
            )
        }
    }

    /**
     * cachedAtMs is not carried into the domain object, so callers cannot see the cache age of a
     * snapshot.
     */
    private fun CachedMarketSnapshotEntity.toDomain(): MarketSnapshot =
        MarketSnapshot(
            symbol = symbol,
            dataset = dataset,
            period = period,
            generation = generation,
            sourceAt = sourceAt,
            serverAt = serverAt,
            status = status,
            capability = capability,
            payload = payload
        )

    // Runs at most once per interval; the timestamp is rolled back if the delete fails.
    private suspend fun cleanupOldChartsIfDue() {
        val now = System.currentTimeMillis()
        val previous = lastChartCleanupAtMs.get()
        // The stamp starts at 0, so the first call in a process always proceeds. Later calls
        // within 86,400,000 ms of the last claimed time return without deleting.
        if (now - previous < CHART_CLEANUP_INTERVAL_MS) return
        // Only the caller whose compareAndSet succeeds runs the delete. Concurrent callers that
        // read the same previous value return early.
        if (!lastChartCleanupAtMs.compareAndSet(previous, now)) return
        try {
            // The cutoff is now minus 2,592,000,000 ms (30 days) of cachedAtMs.
            dao.deleteOldCharts(now - CHART_CACHE_RETENTION_MS)
        } catch (error: Exception) {
            // The stamp is restored only if no other caller has changed it since. The error is
            // then rethrown, so the next chart write can retry the cleanup.
            lastChartCleanupAtMs.compareAndSet(now, previous)
            throw error
        }
    }

    companion object {
        private const val ORDER_BOOK_CACHE_RETENTION_MS = 30L * 60L * 1000L
        private const val CHART_CLEANUP_INTERVAL_MS = 24L * 60L * 60L * 1000L
        private const val CHART_CACHE_RETENTION_MS = 30L * 24L * 60L * 60L * 1000L
        /**
         * Lives in the companion object, so all MarketCache instances in the process share it. It
         * is held only in memory and resets to 0 on each process start.
         */
        private val lastChartCleanupAtMs = AtomicLong(0L)
    }
}
