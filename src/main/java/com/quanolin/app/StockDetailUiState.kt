/*
 * Holds one stock's detail-screen state as an immutable snapshot, giving the quote, chart and
 * order book each their own status text and freshness so each section reports separately.
 */
package com.quanolin.app

/**
 * Only stock and chartPeriod lack defaults, so a new state starts with the quote, chart and order
 * book in Loading freshness, no chart or order book data, and no alerts.
 */
data class StockDetailUiState(
    val stock: WatchStock,
    val status: String = "正在刷新行情...",
    val quoteFreshness: DataFreshness = DataFreshness.Loading,
    val chartPeriod: String,
    val chart: StockChart? = null,
    val charts: Map<String, StockChart> = emptyMap(),
    val chartStatus: String = "正在加载K线...",
    val chartFreshness: DataFreshness = DataFreshness.Loading,
    val orderBook: OrderBook? = null,
    val orderBookStatus: String = "正在加载五档行情...",
    val orderBookFreshness: DataFreshness = DataFreshness.Loading,
    val alerts: List<StockAlert> = emptyList(),
    val alertOperationMessage: String = ""
)
