/*
 * Builds StockCompareViewModel with the given MarketRepository for ViewModelProvider, whatever
 * modelClass is requested.
 */
package com.quanolin.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StockCompareViewModelFactory(
    private val repository: MarketRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        StockCompareViewModel(repository) as T
}
