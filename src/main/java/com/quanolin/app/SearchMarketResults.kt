package com.quanolin.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.searchMarketResults(
    api: ApiClient,
    query: String,
    region: String,
    assetType: String,
    marketSearchResults: MutableState<List<MarketInstrument>>
) {
    // Any search failure other than cancellation leaves an empty result list instead of throwing.
    marketSearchResults.value = runCatching {
        api.searchMarket(query = query, region = region, assetType = assetType)
    }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
}
