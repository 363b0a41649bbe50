/*
 * Hands the chosen tag to onAssignTag with the bound stock, then sets editingTagSymbol to null; a
 * null tag is passed through unchanged.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState

internal class WatchlistAssignTagCallback(
    private val onAssignTag: (WatchStock, WatchlistTag?) -> Unit,
    private val stock: WatchStock,
    private val editingTagSymbol: MutableState<String?>
) : (WatchlistTag?) -> Unit {
    override fun invoke(tag: WatchlistTag?) {
        onAssignTag(stock, tag)
        editingTagSymbol.value = null
    }
}
