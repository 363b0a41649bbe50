package com.quanolin.app

import androidx.compose.runtime.State
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

const val CUBE_DETAIL_REFRESH_MS = 60_000L

fun shouldContinueCubeDetailPolling(
    holdings: List<Holding>,
    now: Instant,
): Boolean {
    // Falls back to the SH000001 index when no holding has a symbol.
    val stockSymbols = holdings
        .map { it.stockSymbol }
        .filter { it.isNotBlank() }
        .distinct()
        .ifEmpty { listOf("SH000001") }
    // Polling continues while any distinct symbol, or the index fallback, is inside its realtime
    // window.
    return stockSymbols.any { symbol ->
        isRealtimeRefreshWindowAt(symbol, now)
    }
}

/**
 * Starts loading with no holdings or rebalance events.
 */
data class CubeDetailUiState(
    val holdings: List<Holding> = emptyList(),
    val events: List<RebalanceEvent> = emptyList(),
    val status: String = "正在加载组合详情...",
    val loading: Boolean = true,
)

/**
 * Loads a cube's holdings and rebalance events, and reloads them every CUBE_DETAIL_REFRESH_MS
 * while shouldContinueCubeDetailPolling allows.
 */
class CubeDetailViewModel(
    private val cubeId: String,
    private val repository: CubeRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(CubeDetailUiState())
    val state: StateFlow<CubeDetailUiState> = _state.asStateFlow()
    private var pollJob: Job? = null

    fun activate() {
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            do {
                refresh()
                delay(CUBE_DETAIL_REFRESH_MS)
            } while (shouldContinueCubeDetailPolling(_state.value.holdings, Instant.now()))
        }
    }

    fun deactivate() {
        pollJob?.cancel()
        pollJob = null
    }

    override fun onCleared() {
        deactivate()
    }

    private suspend fun refresh() {
        try {
            val holdings = repository.loadHoldings(cubeId)
            val events = repository.loadRebalances(cubeId)
            _state.value = CubeDetailUiState(
                holdings = holdings,
                events = events,
                status = "组合详情已更新",
                loading = false,
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // Loaded data stays on screen; only the status reports the failure.
            _state.update { current ->
                current.copy(status = error.message ?: "组合详情暂不可用", loading = false)
            }
            repository.reportClientEvent("cube", "组合详情加载失败", "cube=$cubeId message=${error.message.orEmpty()}", "error")
        }
    }
}

/**
 * The cube detail state as currently held by the screen's state delegate.
 */
internal fun detailState(uiState: State<CubeDetailUiState>): CubeDetailUiState = uiState.value
