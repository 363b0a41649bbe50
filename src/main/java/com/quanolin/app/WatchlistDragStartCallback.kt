/*
 * Starts a drag for the bound stock. It records the stock's normalized symbol as the moving one,
 * keeps the normalized symbols of visibleStocks as the on-screen order, and copies customOrder as
 * the starting committed order.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState

internal class WatchlistDragStartCallback(
    private val stock: WatchStock,
    private val visibleStocks: List<WatchStock>,
    private val movingStockSymbol: MutableState<String?>,
    private val dragVisibleOrder: MutableState<List<String>?>,
    private val customOrder: MutableState<List<String>>,
    private val dragCommittedOrder: MutableState<List<String>?>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val symbol = normalizeStockSymbol(stock.symbol)
        movingStockSymbol.value = symbol
        dragVisibleOrder.value = visibleStocks.map { normalizeStockSymbol(it.symbol) }
        // Seeding this means a drag that ends with no move makes the clear-drag callback report
        // the same customOrder.
        dragCommittedOrder.value = customOrder.value
    }
}
