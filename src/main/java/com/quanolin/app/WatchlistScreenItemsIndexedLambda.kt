/*
 * Renders one watchlist lazy-list item by index. invoke looks up the stock and remembers its
 * presentation. Outside reorder mode it shows a clickable StockRow; in reorder mode it shows a
 * DraggableStockRow wired to drag-start, move, auto-scroll and end-drag callback objects. Those
 * callbacks receive the same MutableState holders the screen passes in, so a drag writes the
 * moving symbol and the order lists that each row reads on recomposition. When the editing-tag
 * symbol equals this stock's symbol, a TagPickerRow follows the row.
 */
package com.quanolin.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics

class WatchlistScreenItemsIndexedLambda(
    private val items: List<WatchStock>,
    private val presentationMuted: Color,
    private val visibleStocks: List<WatchStock>,
    private val stableRowOpen: (WatchStock) -> Unit,
    private val stableRowTagClick: (WatchStock) -> Unit,
    private val cleanStocks: List<WatchStock>,
    private val autoScrollEdgePx: Float,
    private val onSortPreferenceChanged: (String, WatchlistSortPreference) -> Unit,
    private val selectedMarketDelegate: MutableState<String>,
    private val onCustomOrderChanged: (List<String>) -> Unit,
    private val activeTags: List<WatchlistTag>,
    private val activeSuggestionsBySymbol: Map<String, List<WatchlistTagSuggestion>>,
    private val onAssignTag: (WatchStock, WatchlistTag?) -> Unit,
    private val onAssignSuggestedTag: (WatchStock, WatchlistTagSuggestion) -> Unit,
    private val onAssignCustomTag: (WatchStock, String) -> Unit,
    private val compareSymbolsDelegate: MutableState<Set<String>>,
    private val batchSymbolsDelegate: MutableState<Set<String>>,
    private val reorderModeDelegate: MutableState<Boolean>,
    private val movingStockSymbolDelegate: MutableState<String?>,
    private val dragVisibleOrderDelegate: MutableState<List<String>?>,
    private val customOrderDelegate: MutableState<List<String>>,
    private val dragCommittedOrderDelegate: MutableState<List<String>?>,
    private val localOrderLockedDelegate: MutableState<Boolean>,
    private val sortFieldDelegate: MutableState<WatchlistSortField>,
    private val sortAscendingDelegate: MutableState<Boolean>,
    private val viewportTopInRootDelegate: MutableFloatState,
    private val viewportBottomInRootDelegate: MutableFloatState,
    private val autoScrollDirectionDelegate: MutableIntState,
    private val editingTagSymbolDelegate: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be a valid position in items, or this lookup throws.
        val stock = items[index]
        // The presentation is rebuilt when the stock or the muted colour changes.
        val presentation = remember(stock, presentationMuted) { watchStockPresentation(stock, presentationMuted) }
        // rowOpen and rowTagClick below are remembered without keys, so they read the stock
        // through this state. If a different stock is composed into this slot, the callbacks act
        // on the new stock instead of the first one.
        val stockState: State<WatchStock> = rememberUpdatedState(stock)
        val rowOpen = remember { WatchlistRowOpenAction(stableRowOpen, stockState) }
        val rowTagClick = remember { WatchlistRowTagClickAction(stableRowTagClick, stockState) }
        // The symbol is normalized before the set checks, so a stock is highlighted when it is in
        // either the compare set or the batch set.
        val isHighlightedSymbol = normalizeStockSymbol(stock.symbol) in compareSymbolsDelegate.value ||
            normalizeStockSymbol(stock.symbol) in batchSymbolsDelegate.value
        if (!reorderModeDelegate.value) {
            // The semantics action is rebuilt when the index changes. This keeps the
            // move action tied to the current position.
            val onMove = remember(index) { WatchlistRowPositionSemantics(index) }
            StockRow(
                stock,
                Modifier
                    .semantics(mergeDescendants = false, properties = onMove)
                    .clickable(onClick = rowOpen),
                presentation,
                isHighlightedSymbol,
                rowTagClick,
                false
            )
        } else {
            // The count comes from visibleStocks, while index refers to items.
            val totalCount = visibleStocks.size
            // A null moving symbol matches no row, so no row is marked as dragged outside an
            // active drag.
            val isBeingDragged = movingStockSymbolDelegate.value == normalizeStockSymbol(stock.symbol)
            // Rebuilt when the stock or the visible list changes.
            val onDragRow = remember(stock, visibleStocks) {
                WatchlistDragStartCallback(
                    stock,
                    visibleStocks,
                    movingStockSymbolDelegate,
                    dragVisibleOrderDelegate,
                    customOrderDelegate,
                    dragCommittedOrderDelegate
                )
            }
            // The move function captures both lists and must be rebuilt when either list
            // changes.
            val onMoveAt = remember(visibleStocks, cleanStocks) {
                WatchlistMoveVisibleStockCallback(
                    visibleStocks,
                    cleanStocks,
                    dragVisibleOrderDelegate,
                    customOrderDelegate,
                    dragCommittedOrderDelegate,
                    localOrderLockedDelegate,
                    sortFieldDelegate,
                    sortAscendingDelegate,
                    movingStockSymbolDelegate
                )
            }
            // Keyed only on autoScrollEdgePx, so the viewport and direction state holders stay the
            // ones captured when the callback was first remembered.
            val onAutoScroll = remember(autoScrollEdgePx) {
                WatchlistAutoScrollCallback(
                    autoScrollEdgePx,
                    viewportTopInRootDelegate,
                    viewportBottomInRootDelegate,
                    autoScrollDirectionDelegate
                )
            }
            // Keyed on the two handlers and the market holder; the drag and order state holders
            // are captured from the first composition with those keys.
            val onEndDrag = remember(onSortPreferenceChanged, selectedMarketDelegate, onCustomOrderChanged) {
                WatchlistClearDragCallback(
                    onSortPreferenceChanged,
                    onCustomOrderChanged,
                    autoScrollDirectionDelegate,
                    dragCommittedOrderDelegate,
                    customOrderDelegate,
                    movingStockSymbolDelegate,
                    dragVisibleOrderDelegate,
                    selectedMarketDelegate
                )
            }
            // Unlike the plain row, this passes stableRowOpen and stableRowTagClick directly
            // rather than the wrappers that read stockState.
            DraggableStockRow(
                stock,
                presentation,
                index,
                totalCount,
                isBeingDragged,
                stableRowOpen,
                stableRowTagClick,
                onDragRow,
                onMoveAt,
                onAutoScroll,
                onEndDrag,
                isHighlightedSymbol,
                true
            )
        }
        // The editing symbol is compared with the raw stock symbol, while the suggestion map below
        // is looked up by the normalized symbol.
        if (editingTagSymbolDelegate.value == stock.symbol) {
            val availableTags = activeTags
            // A symbol with no entry gets an empty suggestion list rather than null.
            val suggestions = activeSuggestionsBySymbol[normalizeStockSymbol(stock.symbol)] ?: emptyList()
            val selectedTag = stock.tag
            // Each assign callback also gets editingTagSymbolDelegate and is rebuilt when its
            // handler or the stock changes, so it never assigns a tag to a stale stock.
            val assignTag = remember(onAssignTag, stock) {
                WatchlistAssignTagCallback(onAssignTag, stock, editingTagSymbolDelegate)
            }
            val assignSuggestedTag = remember(onAssignSuggestedTag, stock) {
                WatchlistAssignSuggestedTagCallback(onAssignSuggestedTag, stock, editingTagSymbolDelegate)
            }
            val assignCustomTag = remember(onAssignCustomTag, stock) {
                WatchlistAssignCustomTagCallback(onAssignCustomTag, stock, editingTagSymbolDelegate)
            }
            TagPickerRow(
                availableTags,
                suggestions,
                selectedTag,
                assignTag,
                assignSuggestedTag,
                assignCustomTag
            )
        }
    }
}
