/*
 * Renders the allocation summary as a lazy list item, reading the holdings from the shared detail
 * state on each composition.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class CubeAllocationItemLambda(
    private val uiStateDelegate: State<CubeDetailUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CubeAllocationSummary(detailState(uiStateDelegate).holdings)
    }
}
