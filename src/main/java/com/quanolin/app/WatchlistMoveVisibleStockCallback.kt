/*
 * Wraps moveVisibleStock as a two-index callback, so the list only has to supply from and to. It
 * binds the visible and clean stock lists together with the drag orders, customOrder,
 * localOrderLocked, the sort field and direction, and movingStockSymbol. These are the same kinds
 * of state that the drag-start and clear-drag callbacks read and write.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState

internal class WatchlistMoveVisibleStockCallback(
    private val visibleStocks: List<WatchStock>,
    private val cleanStocks: List<WatchStock>,
    private val dragVisibleOrder: MutableState<List<String>?>,
    private val customOrder: MutableState<List<String>>,
    private val dragCommittedOrder: MutableState<List<String>?>,
    private val localOrderLocked: MutableState<Boolean>,
    private val sortField: MutableState<WatchlistSortField>,
    private val sortAscending: MutableState<Boolean>,
    private val movingStockSymbol: MutableState<String?>
) : (Int, Int) -> Unit {
    override fun invoke(from: Int, to: Int) {
        // The arguments follow moveVisibleStock's parameter order, with the two indices last.
        moveVisibleStock(
            visibleStocks,
            cleanStocks,
            dragVisibleOrder,
            customOrder,
            dragCommittedOrder,
            localOrderLocked,
            sortField,
            sortAscending,
            movingStockSymbol,
            from,
            to
        )
    }
}
