package com.quanolin.app

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import y5.p_2
import y5.q_2
import z5.b_2

class ApiClient(tokenProvider: () -> String?, private val onUnauthorized: () -> Unit, private val onTokenRefreshed: (String) -> Unit) {
    private val watchlistScrollActive = AtomicBoolean(false)

    private val quoteCacheWrites = Channel<List<WatchStock>>(capacity = Channel.UNLIMITED)

    private val quoteCacheWriterStarted = AtomicBoolean(false)

    private val streamClient by lazy {
        val builder = p_2()
        builder.f = true
        val unit = TimeUnit.MILLISECONDS
        builder.x = b_2.b(0L, unit)
        q_2(builder)
    }

    private fun startQuoteCacheWriterIfNeeded() {
        // compareAndSet lets only the first caller launch the writer, so each client has at most
        // one.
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
                // Entries are keyed by normalized symbol, so each batch writes a symbol once, with
                // its latest quote.
                val pending = LinkedHashMap<String, WatchStock>()
                remember(pending, quoteCacheWrites.receive())
                // The 100 ms wait lets updates sent in quick succession join one write.
                delay(100L)
                drain(pending)
                // Writes are held back while the watchlist is scrolling.
                while (watchlistScrollActive.get()) {
                    delay(50L)
                    drain(pending)
                }
                // The mutex lives in the companion, so cache writes from every ApiClient instance
                // run one at a time.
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

    internal suspend fun synchronizeMarketSnapshotBatches(stocks: List<WatchStock>, snapshots: List<MarketSnapshot>) {
        // distinctBy runs before the blank filter, so the first row for each normalized symbol is
        // kept.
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
            // Incoming generations override cached ones for the same "dataset:period" key, because
            // the right-hand map wins in `+`.
            symbol to ((cachedByStock[symbol] ?: emptyMap()) + (incomingByStock[symbol] ?: emptyMap()))
        }
        val syncableStocks = uniqueStocks
            .filterNot { it.tradingStatus == "unlisted" || it.tradingStatus == "unsupported" }
        val maxPeriodCount = syncableStocks.maxOfOrNull { availableStockChartPeriods(it).size } ?: 0
        for (batch in syncableStocks.chunked(marketSnapshotSyncBatchLimit(setOf("chart"), maxPeriodCount))) {
            // A preempted batch waits until the backfill is idle again and is then retried.
            var completed = false
            // Only preemption causes a retry. Any other exception leaves the loop and the method.
            while (!completed) {
                awaitMarketBackfillIdle()
                try {
                    withContext(MARKET_BACKFILL_DISPATCHER) {
                        syncMarketSnapshotBatch(batch, generationsByStock)
                    }
                    completed = true
                } catch (preempted: MarketBackfillPreemptedException) {
                }
            }
        }
    }

    companion object {
        internal val cacheWriteScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        internal val cacheWriteMutex = Mutex()
    }
}
