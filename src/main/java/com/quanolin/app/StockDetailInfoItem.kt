/*
 * Renders the stock detail header as a lazy list item from the current StockDetailUiState. It
 * reports, once per infoRenderReported flag, how many milliseconds passed between openedAtNanos
 * and the info being shown.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import java.util.concurrent.atomic.AtomicBoolean

@Composable
internal fun LazyItemScope.StockDetailInfoItem(
    symbol: String,
    showAlertDialog: MutableState<Boolean>,
    onBack: () -> Unit,
    infoRenderReported: AtomicBoolean,
    openedAtNanos: Long,
    repository: MarketRepository,
    uiState: State<StockDetailUiState>,
) {
    val state = uiState.value
    // Both callbacks are remembered against the objects they capture, so recomposition reuses the
    // same lambdas unless those objects change.
    StockDetailHeader(
        stock = state.stock,
        symbol = symbol,
        status = state.status,
        freshness = state.quoteFreshness,
        alertCount = state.alerts.size,
        onOpenAlerts = remember(showAlertDialog) { { showAlertDialog.value = true } },
        onBack = onBack,
        onRendered = remember(infoRenderReported, openedAtNanos, repository) {
            { stock: WatchStock ->
                if (infoRenderReported.compareAndSet(false, true)) {
                    // compareAndSet lets only the first render report, even if onRendered runs
                    // again. Elapsed time is truncated to whole milliseconds: 45,600,000 ns gives
                    // 45, which is over 30, so it is logged at warn level.
                    val elapsed = (System.nanoTime() - openedAtNanos) / 1_000_000
                    repository.reportClientEvent(
                        "performance",
                        "股票详情信息完成显示",
                        "symbol=${normalizeStockSymbol(stock.symbol)} elapsedMs=$elapsed reliable=${stock.quoteReliable}",
                        level = if (elapsed <= 30) "info" else "warn",
                    )
                }
            }
        },
    )
}
