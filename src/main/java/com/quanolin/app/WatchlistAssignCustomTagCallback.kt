/*
 * Passes the typed custom tag text with the bound stock to onAssignCustomTag, then sets
 * editingTagSymbol to null.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState

internal class WatchlistAssignCustomTagCallback(
    private val onAssignCustomTag: (WatchStock, String) -> Unit,
    private val stock: WatchStock,
    private val editingTagSymbol: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        onAssignCustomTag(stock, it)
        // This runs only after the handler returns, so if the handler throws, editingTagSymbol
        // keeps its symbol.
        editingTagSymbol.value = null
    }
}
