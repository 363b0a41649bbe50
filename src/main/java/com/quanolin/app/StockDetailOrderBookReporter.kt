/*
 * Reports once through the repository the time from opening the page until the order book is first
 * drawn with levels.
 */
package com.quanolin.app

import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import java.util.concurrent.atomic.AtomicBoolean

internal suspend fun reportOrderBookRendered(
    orderBookRenderReported: AtomicBoolean,
    openedAtNanos: Long,
    repository: MarketRepository,
    symbol: String,
    uiState: State<StockDetailUiState>,
) {
    // A null or empty order book returns without touching the flag, so a later call can still
    // report.
    val orderBook = uiState.value.orderBook ?: return
    if (orderBook.levels.isEmpty()) return
    // Wait for the next frame so the order book has actually been drawn
    withFrameNanos { }
    // The flag is checked after the frame wait, so only one of several calls waiting on the same
    // frame reports. The timing uses the same 30 ms info/warn split as the header.
    if (orderBookRenderReported.compareAndSet(false, true)) {
        val elapsed = (System.nanoTime() - openedAtNanos) / 1_000_000
        repository.reportClientEvent(
            "performance",
            "股票详情五档完成显示",
            "symbol=${normalizeStockSymbol(symbol)} elapsedMs=$elapsed levels=${orderBook.levels.size}",
            level = if (elapsed <= 30) "info" else "warn",
        )
    }
}
