/*
 * Lets the lifecycle framework build a StockDetailViewModel carrying this factory's symbol,
 * initial name, optional preloaded stock and repository.
 */
package com.quanolin.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StockDetailViewModelFactory(
    private val symbol: String,
    private val initialName: String,
    private val initialStock: WatchStock?,
    private val repository: MarketRepository,
) : ViewModelProvider.Factory {
    /**
     * modelClass is not checked; each call returns a new StockDetailViewModel cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = StockDetailViewModel(symbol, initialName, initialStock, repository) as T
}
