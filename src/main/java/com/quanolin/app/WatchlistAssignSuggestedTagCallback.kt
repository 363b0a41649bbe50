/*
 * Same flow as the custom-tag callback, but for a picked WatchlistTagSuggestion: the handler gets
 * the bound stock and the suggestion, then editingTagSymbol is reset to null.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState

internal class WatchlistAssignSuggestedTagCallback(
    private val onAssignSuggestedTag: (WatchStock, WatchlistTagSuggestion) -> Unit,
    private val stock: WatchStock,
    private val editingTagSymbol: MutableState<String?>
) : (WatchlistTagSuggestion) -> Unit {
    override fun invoke(it: WatchlistTagSuggestion) {
        onAssignSuggestedTag(stock, it)
        editingTagSymbol.value = null
    }
}
