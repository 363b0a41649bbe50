/*
 * Publishes the stock comparison screen's state through a StateFlow. Each load call normalizes the
 * symbols, resets the state and starts one coroutine. That coroutine fetches comparisons from
 * MarketRepository, then fetches each returned stock's day chart in parallel. A newer call cancels
 * the running job, unless it repeats the symbols of a load that is still running. A comparison
 * failure ends with an Unavailable state, while a chart failure only drops that chart.
 */
package com.quanolin.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StockCompareViewModel(
    private val repository: MarketRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(StockCompareUiState())
    val state: StateFlow<StockCompareUiState> = _state.asStateFlow()
    /**
     * Holds the current load coroutine so a later load can cancel it or detect a duplicate
     * request.
     */
    private var loadJob: Job? = null

    fun load(symbols: List<String>) {
        // Duplicates are removed after normalization, keeping first-seen order, and the list is
        // capped at MAX_COMPARE_STOCKS.
        val normalized = symbols.map(::normalizeStockSymbol).distinct().take(MAX_COMPARE_STOCKS)
        if (normalized.isEmpty()) {
            _state.value = StockCompareUiState(
                status = "请选择需要对比的股票",
                freshness = DataFreshness.Unavailable,
            )
            return
        }
        // Skips restarting when the same normalized list is already loading, so repeated calls
        // don't cancel and refetch.
        if (loadJob?.isActive == true && _state.value.requestedSymbols == normalized) return
        loadJob?.cancel()
        _state.value = StockCompareUiState(requestedSymbols = normalized)
        loadJob = viewModelScope.launch {
            val comparisons = try {
                repository.compareStocks(normalized)
            } catch (error: CancellationException) {
                // Rethrown so that cancellation by a newer load or by viewModelScope is not
                // reported or shown as a failure.
                throw error
            } catch (error: Throwable) {
                repository.reportClientEvent(
                    "compare",
                    "股票对比加载失败",
                    "symbols=${normalized.joinToString(",")} message=${error.message.orEmpty()}",
                    level = "error",
                )
                _state.value = StockCompareUiState(
                    requestedSymbols = normalized,
                    status = error.message ?: "股票对比暂不可用",
                    freshness = DataFreshness.Unavailable,
                )
                return@launch
            }
            // coroutineScope waits for every chart request; a failed chart or one with no points
            // becomes null and is filtered out, leaving that symbol without a chart.
            val charts = coroutineScope {
                comparisons.map { item ->
                    async {
                        val symbol = item.instrument.symbol
                        val chart = try {
                            repository.loadStockChart(symbol, "day")
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Throwable) {
                            null
                        }
                        chart
                            ?.takeIf { it.points.isNotEmpty() }
                            ?.let { symbol to it }
                    }
                }.awaitAll().filterNotNull().toMap()
            }
            // For example, three requested and two returned gives the partial status with Delayed
            // freshness.
            val fullyLoaded = comparisons.size == normalized.size
            _state.value = StockCompareUiState(
                requestedSymbols = normalized,
                items = comparisons,
                charts = charts,
                status = if (fullyLoaded) {
                    "TickFlow行情已更新"
                } else {
                    "部分股票暂时没有可靠行情"
                },
                freshness = if (fullyLoaded) DataFreshness.Fresh else DataFreshness.Delayed,
            )
        }
    }
}
