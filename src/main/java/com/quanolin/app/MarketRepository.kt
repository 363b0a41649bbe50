/*
 * Suspendable contract for loading stock quotes, charts, order books, comparisons and alerts.
 * Cached lookups default to null, and refresh calls fall back to the plain loaders.
 */
package com.quanolin.app

interface MarketRepository {
    suspend fun loadStock(symbol: String): WatchStock
    suspend fun loadOrderBook(symbol: String): OrderBook
    suspend fun loadCachedStockChart(symbol: String, period: String): StockChart? = null
    /**
     * Defaults to loadStockQuote, so without an override a refresh is the same as a normal load.
     */
    suspend fun refreshStockQuote(symbol: String): WatchStock = loadStockQuote(symbol)
    suspend fun refreshStockChart(symbol: String, period: String): StockChart = loadStockChart(symbol, period)
    suspend fun loadStockQuote(symbol: String): WatchStock
    suspend fun loadStockChart(symbol: String, period: String): StockChart
    suspend fun compareStocks(symbols: List<String>): List<StockComparisonItem>
    suspend fun loadCachedOrderBook(symbol: String): OrderBook? = null
    suspend fun loadStockAlerts(): List<StockAlert>
    suspend fun saveStockAlert(symbol: String, alertType: String, threshold: Double, cooldownMinutes: Int): StockAlert
    suspend fun deleteStockAlert(alertId: String): String
    /**
     * Defaults to doing nothing, so chart prefetching is optional for implementations.
     */
    suspend fun warmSecondaryStockCharts(stock: WatchStock) = Unit
    /**
     * Not suspending, so callers can report without being in a coroutine.
     */
    fun reportClientEvent(area: String, message: String, detail: String = "", level: String = "warn")
}
