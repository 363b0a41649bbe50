/*
 * Comparison screen snapshot: requested symbols, rows, charts keyed by symbol, status text and
 * freshness; defaults mean loading.
 */
package com.quanolin.app

data class StockCompareUiState(
    val requestedSymbols: List<String> = emptyList(),
    val items: List<StockComparisonItem> = emptyList(),
    val charts: Map<String, StockChart> = emptyMap(),
    val status: String = "正在获取可靠行情",
    val freshness: DataFreshness = DataFreshness.Loading,
)
