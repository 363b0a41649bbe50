/*
 * Renders the detail summary item with the status text, a freshness badge, and the holdings and
 * events counts from SummaryContentLambda.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class SummaryItemLambda(
    private val uiStateDelegate: State<CubeDetailUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val state = detailState(uiStateDelegate)
        AppInlineSummary(
            state.status,
            when {
                state.loading -> DataFreshness.Loading
                state.holdings.isEmpty() -> DataFreshness.Delayed
                else -> DataFreshness.Fresh
            }
        ) { SummaryContentLambda(uiStateDelegate)(this) }
    }
}
