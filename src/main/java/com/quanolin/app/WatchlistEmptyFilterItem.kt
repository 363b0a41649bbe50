/*
 * Shows the empty-list block for the watchlist, choosing the title and hint by whether the filter
 * preference is active.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.WatchlistEmptyFilterItem(filterPreference: MutableState<WatchlistFilterPreference>) {
    // When a filter is active, the text says nothing matches and that the saved list is untouched;
    // otherwise it says the group is empty and suggests switching to the global watchlist or
    // regrouping.
    EmptyBlock(
        if (filterPreference.value.isActive) "没有符合筛选条件的股票" else "这个分组暂无股票",
        if (filterPreference.value.isActive) {
            "可调整筛选条件，原自选清单不会改变。"
        } else {
            "可切换到全球自选，或回到雪球调整自选股分组。"
        }
    )
}
