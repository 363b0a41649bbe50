/*
 * Like the row open action, this forwards the stock currently held in latestRowStock to
 * stableRowTagClick on each click.
 */
package com.quanolin.app

import androidx.compose.runtime.State

internal class WatchlistRowTagClickAction(
    private val stableRowTagClick: (WatchStock) -> Unit,
    private val latestRowStock: State<WatchStock>
) : () -> Unit {
    override fun invoke() {
        stableRowTagClick(latestRowStock.value)
    }
}
