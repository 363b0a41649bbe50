package com.quanolin.app

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ApiClient {
    private val marketBackfillSnapshotWrites = Channel<List<MarketSnapshot>>(Channel.UNLIMITED)
    private val marketBackfillSnapshotWriterStarted = AtomicBoolean(false)
    private val marketSnapshotWrites = Channel<PendingMarketSnapshotWrite>(Channel.UNLIMITED)
    private val marketSnapshotWriterStarted = AtomicBoolean(false)
    private fun startMarketBackfillSnapshotWriterIfNeeded() {
        // Only the first caller launches the writer; the unlimited channels mean senders never
        // suspend waiting for it.
        if (!marketBackfillSnapshotWriterStarted.compareAndSet(false, true)) return
        cacheWriteScope.launch(MARKET_BACKFILL_DISPATCHER) {
            while (true) {
                val snapshots = marketBackfillSnapshotWrites.receive()
                // 历史补图是后台慢速任务，等用户 critical 缓存写入后台歇下来再落盘。
                while (true) {
                    awaitMarketBackfillIdle()
                    // Re-check after taking the lock, because a cache write may have started
                    // between the idle wait and the lock; if so, release it and wait again.
                    cacheWriteMutex.lock()
                    if (isMarketBackfillIdle()) break
                    cacheWriteMutex.unlock()
                }
                try {
                    getMarketCache().writeSnapshots(snapshots)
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
                    // The loop above only exits through break while holding the lock, so this
                    // always releases a lock this coroutine owns.
                    cacheWriteMutex.unlock()
                }
            }
        }
    }

    private fun rememberPendingWrite(
        pending: LinkedHashMap<Triple<*, *, *>, PendingMarketSnapshotWrite>,
        write: PendingMarketSnapshotWrite,
    ) {
        val snapshot = write.snapshot
        // Overwriting an existing key keeps its original slot in the LinkedHashMap, so the batch
        // keeps first-arrival order but writes only the latest value.
        pending[Triple(normalizeStockSymbol(snapshot.symbol), snapshot.dataset, snapshot.period)] = write
    }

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
                // The error is captured inside the lock and logged after release, so logging never
                // holds the cache lock. A failure skips the rest of the batch, and the whole batch
                // count is logged.
                val writeError = cacheWriteMutex.withLock {
                    try {
                        val writes = pending.values.toList()
                        getMarketCache().writeSnapshots(writes.map { it.snapshot })
                        val quotes = writes.mapNotNull { it.quote }
                        if (quotes.isNotEmpty()) {
                            getMarketCache().writeQuoteUpdates(quotes)
                        }
                        writes.mapNotNull { it.chart }.forEach { chart -> getMarketCache().writeChart(chart) }
                        writes.mapNotNull { it.orderBook }.forEach { orderBook -> getMarketCache().writeOrderBook(orderBook) }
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

    companion object {
        /**
         * Shared by every ApiClient, so all instances serialize cache writes on one mutex.
         * SupervisorJob keeps one failed writer from cancelling the other.
         */
        private val cacheWriteScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private val cacheWriteMutex = Mutex()
    }
}
