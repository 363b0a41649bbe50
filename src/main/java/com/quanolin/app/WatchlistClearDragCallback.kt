/*
 * Ends a drag. It stops auto-scroll, picks the order to keep, and clears the moving symbol and
 * both drag orders. It then sets the selected market's sort to Custom ascending and reports the
 * final order.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class WatchlistClearDragCallback(
    private val onSortPreferenceChanged: (String, WatchlistSortPreference) -> Unit,
    private val onCustomOrderChanged: (List<String>) -> Unit,
    private val autoScrollDirection: MutableIntState,
    private val dragCommittedOrder: MutableState<List<String>?>,
    private val customOrder: MutableState<List<String>>,
    private val movingStockSymbol: MutableState<String?>,
    private val dragVisibleOrder: MutableState<List<String>?>,
    private val selectedMarket: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        autoScrollDirection.value = 0
        // This is read before the states are cleared below; when no committed drag order exists,
        // the current customOrder is reported as is.
        val finalOrder = dragCommittedOrder.value ?: customOrder.value
        movingStockSymbol.value = null
        dragVisibleOrder.value = null
        dragCommittedOrder.value = null
        // The true flag marks the Custom sort as ascending, and it is stored under whatever
        // selectedMarket holds at the moment of the call.
        onSortPreferenceChanged(selectedMarket.value, WatchlistSortPreference(WatchlistSortField.Custom, true))
        onCustomOrderChanged(finalOrder)
    }
}
