/*
 * Renders the stored status text inside an EmptyBlock with a fixed title, as a callable lazy-list
 * item.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class StockCompareStatusItem(
    private val status: String,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        EmptyBlock("暂时无法完成对比", status)
    }
}
