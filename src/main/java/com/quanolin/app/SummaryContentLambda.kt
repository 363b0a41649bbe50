/*
 * Fills the summary row with two inline metrics, the number of holdings and the number of
 * rebalance events, both read from the shared detail state.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class SummaryContentLambda(
    private val uiStateDelegate: State<CubeDetailUiState>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        AppInlineMetric("持仓", detailState(uiStateDelegate).holdings.size.toString())
        AppInlineMetric("调仓", detailState(uiStateDelegate).events.size.toString())
    }
}
