/*
 * Implements MarketRepository as a thin adapter over ApiClient: each member except comparison
 * passes its arguments unchanged to the ApiClient method of the same name and returns that result.
 */
package com.quanolin.app

internal class ApiMarketRepository(private val api: ApiClient) : MarketRepository {
    /**
     * Not a suspend function, so events can be reported from outside a coroutine.
     */
    override fun reportClientEvent(area: String, message: String, detail: String, level: String) = api.reportClientEvent(area, message, detail, level)
    override suspend fun loadOrderBook(symbol: String) = api.loadOrderBook(symbol)
    override suspend fun loadCachedOrderBook(symbol: String) = api.loadCachedOrderBook(symbol)
    override suspend fun loadStock(symbol: String) = api.loadStock(symbol)
    override suspend fun refreshStockChart(symbol: String, period: String) = api.refreshStockChart(symbol, period)
    override suspend fun loadStockChart(symbol: String, period: String) = api.loadStockChart(symbol, period)
    override suspend fun loadCachedStockChart(symbol: String, period: String) = api.loadCachedStockChart(symbol, period)
    /**
     * Takes the whole WatchStock rather than a symbol and hands it on as is.
     */
    override suspend fun warmSecondaryStockCharts(stock: WatchStock) = api.warmSecondaryStockCharts(stock)
    override suspend fun loadStockQuote(symbol: String) = api.loadStockQuote(symbol)
    override suspend fun refreshStockQuote(symbol: String) = api.refreshStockQuote(symbol)
    /**
     * Unlike its neighbours, comparison goes to a separate two-argument compareStocks function
     * that receives the ApiClient, so the call resolves there and not to this one-argument
     * override.
     */
    override suspend fun compareStocks(symbols: List<String>) = compareStocks(symbols, api)
    override suspend fun loadStockAlerts() = api.loadStockAlerts()
    /**
     * threshold arrives as a Double and cooldownMinutes as an Int; both are passed through without
     * conversion.
     */
    override suspend fun saveStockAlert(symbol: String, alertType: String, threshold: Double, cooldownMinutes: Int) = api.saveStockAlert(symbol, alertType, threshold, cooldownMinutes)
    override suspend fun deleteStockAlert(alertId: String) = api.deleteStockAlert(alertId)
}
