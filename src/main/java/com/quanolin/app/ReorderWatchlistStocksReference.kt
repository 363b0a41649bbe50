package com.quanolin.app

// Bound reference to ApiClient.reorderWatchlistStocks.
private class ReorderWatchlistStocksReference(
    private val api: ApiClient,
) : suspend (kotlin.collections.List<kotlin.String>) -> kotlin.Unit {
    /**
     * Forwards the list unchanged; errors from the API call propagate to the caller.
     */
    override suspend operator fun invoke(value1: kotlin.collections.List<kotlin.String>) {
        api.reorderWatchlistStocks(value1)
    }
}
