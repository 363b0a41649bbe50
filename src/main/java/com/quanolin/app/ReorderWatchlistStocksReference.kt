/*
 * Adapts an ApiClient into a suspend function that sends a symbol order to reorderWatchlistStocks.
 */
package com.quanolin.app

// Bound reference to ApiClient.reorderWatchlistStocks.
private class ReorderWatchlistStocksReference(
    private val api: ApiClient,
) : suspend (List<String>) -> Unit {
    override suspend operator fun invoke(symbols: List<String>) {
        api.reorderWatchlistStocks(symbols)
    }
}
