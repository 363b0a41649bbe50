/*
 * Fetches the repository's cached chart for this symbol and the requested period.
 */
package com.quanolin.app

private suspend fun StockDetailViewModel.loadCachedChart(requestedPeriod: String): StockChart? = repository.loadCachedStockChart(symbol, requestedPeriod)
