package com.quanolin.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KFunction2

/**
 * Body for one indexed item of the watchlist lazy list. It draws a plain row, or a draggable row
 * in reorder mode, plus a tag picker when this stock's tag is being edited.
 */
class WatchlistScreenItemsIndexedLambda(
    private val items: List<WatchStock>,
    private val presentationMuted: Color,
    private val visibleStocks: List<WatchStock>,
    private val stableRowOpen: (WatchStock) -> Unit,
    private val stableRowTagClick: (WatchStock) -> Unit,
    private val cleanStocks: List<WatchStock>,
    private val autoScrollEdgePx: Float,
    private val onSortPreferenceChanged: (String, String) -> Unit,
    private val selectedMarketDelegate: MutableState<String>,
    private val onCustomOrderChanged: (List<String>) -> Unit,
    private val activeTags: List<WatchlistTag>,
    private val activeSuggestionsBySymbol: Map<String, List<WatchlistTagSuggestion>>,
    private val onAssignTag: (String, String?) -> Unit,
    private val onAssignSuggestedTag: (String, WatchlistTagSuggestion) -> Unit,
    private val onAssignCustomTag: (String, String?) -> Unit,
    private val compareSymbolsDelegate: MutableState<List<String>>,
    private val batchSymbolsDelegate: MutableState<List<String>>,
    private val reorderModeDelegate: MutableState<Boolean>,
    private val movingStockSymbolDelegate: MutableState<String?>,
    private val dragVisibleOrderDelegate: MutableState<List<WatchStock>?>,
    private val customOrderDelegate: MutableState<List<String>?>,
    private val dragCommittedOrderDelegate: MutableState<List<String>?>,
    private val localOrderLockedDelegate: MutableState<Boolean>,
    private val sortFieldDelegate: MutableState<String?>,
    private val sortAscendingDelegate: MutableState<Boolean>,
    private val viewportTopInRootDelegate: MutableFloatState,
    private val viewportBottomInRootDelegate: MutableFloatState,
    private val autoScrollDirectionDelegate: MutableIntState,
    private val editingTagSymbolDelegate: MutableState<String?>,
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {
        @Suppress("UNCHECKED_CAST")
        override fun invoke(
            itemScope: LazyItemScope,
            index: Int,
            composer: Composer,
            changedFlags: Int
        ) {
            // Start from the caller's change flags. Ask the composer only for parameters whose
            // change state the caller left unknown.
            var dirty = changedFlags
            if (changedFlags and 6 == 0) {
                // For the item scope, 4 means changed and 2 means unchanged.
                dirty = changedFlags or (if (composer.changed(itemScope)) 4 else 2)
            }
            if (changedFlags and 0x30 == 0) {
                // For the index, 32 means changed and 16 means unchanged.
                dirty = dirty or (if (composer.changed(index)) 32 else 16)
            }
            // The body is skipped only when the masked flags equal 146. Otherwise every part below
            // is recomputed.
            if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
                val stock = items[index]
                composer.startReplaceGroup(803821293)
                composer.startReplaceGroup(-1082451738)
                // The presentation is rebuilt when the stock or the muted colour changes. The
                // colour is compared by its packed Long value.
                val presentationChanged = composer.changed(stock) or
                    composer.changed(presentationMuted.value.toLong())
                var presentationValue = composer.rememberedValue()
                if (presentationChanged || presentationValue === Composer.Empty) {
                    presentationValue = watchStockPresentation(stock, presentationMuted)
                    composer.updateRememberedValue(presentationValue)
                }
                val presentation = presentationValue as WatchStockPresentation
                composer.endReplaceGroup()
                // The click lambdas below are remembered once per slot and never rebuilt. They
                // read the stock through this state, so they always see the current stock.
                val stockState: State<WatchStock> = rememberUpdatedState(stock, composer, 0)
                composer.startReplaceGroup(-1082445279)
                var rowOpenValue = composer.rememberedValue()
                if (rowOpenValue === Composer.Empty) {
                    rowOpenValue = WatchlistScreenRowOpen(stableRowOpen, stockState)
                    composer.updateRememberedValue(rowOpenValue)
                }
                val rowOpen = rowOpenValue as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1082442811)
                var rowTagClickValue = composer.rememberedValue()
                if (rowTagClickValue === Composer.Empty) {
                    rowTagClickValue = WatchlistScreenRowTagClick(stableRowTagClick, stockState)
                    composer.updateRememberedValue(rowTagClickValue)
                }
                val rowTagClick = rowTagClickValue as () -> Unit
                composer.endReplaceGroup()
                // A row is highlighted when its normalized symbol is in either the compare or the
                // batch selection.
                val isHighlightedSymbol = stock.symbol.normalizeStockSymbol() in compareSymbolsDelegate.value ||
                    stock.symbol.normalizeStockSymbol() in batchSymbolsDelegate.value
                if (!reorderModeDelegate.value) {
                    composer.startReplaceGroup(804275721)
                    composer.startReplaceGroup(-1082427108)
                    // Rebuild the semantics action when the index is flagged as changed, or when
                    // its state is uncertain and the composer reports a change. This keeps the
                    // move action tied to the current position.
                    val indexChanged = ((dirty and 0x70) xor 0x30) > 32 && composer.changed(index) ||
                        (dirty and 0x30) == 32
                    var onMoveValue = composer.rememberedValue()
                    if (indexChanged || onMoveValue === Composer.Empty) {
                        onMoveValue = WatchlistScreenMoveAt(index)
                        composer.updateRememberedValue(onMoveValue)
                    }
                    val onMove = onMoveValue as SemanticsPropertyReceiver.() -> Unit
                    composer.endReplaceGroup()
                    StockRow(
                        stock,
                        Modifier
                            .semantics(mergeDescendants = false, properties = onMove)
                            .clickable(onClick = rowOpen),
                        presentation,
                        isHighlightedSymbol,
                        rowTagClick,
                        false,
                        composer,
                        221184,
                        0
                    )
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(804774294)
                    // The count comes from visibleStocks, not items, so drag bounds follow the
                    // visible order.
                    val totalCount = visibleStocks.size
                    // The match uses the normalized symbol, so movingStockSymbolDelegate must hold
                    // the normalized form.
                    val isBeingDragged = movingStockSymbolDelegate.value == stock.symbol.normalizeStockSymbol()
                    composer.startReplaceGroup(-1082405857)
                    // changedInstance compares by identity, so a new list with equal contents
                    // still rebuilds the drag handler.
                    val dragRowChanged = composer.changed(stock) or composer.changedInstance(visibleStocks)
                    var dragRowValue = composer.rememberedValue()
                    if (dragRowChanged || dragRowValue === Composer.Empty) {
                        dragRowValue = WatchlistScreenDragRow(stock,
                            visibleStocks,
                            movingStockSymbolDelegate,
                            dragVisibleOrderDelegate,
                            customOrderDelegate,
                            dragCommittedOrderDelegate)
                        composer.updateRememberedValue(dragRowValue)
                    }
                    val onDragRow = dragRowValue as (Float) -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1082395547)
                    // The move function captures both lists and must be rebuilt when either list
                    // instance changes.
                    val orderChanged = composer.changedInstance(visibleStocks) or composer.changedInstance(cleanStocks)
                    var moveAtValue = composer.rememberedValue()
                    if (orderChanged || moveAtValue === Composer.Empty) {
                        moveAtValue = WatchlistScreenOrder(visibleStocks,
                            cleanStocks,
                            dragVisibleOrderDelegate,
                            customOrderDelegate,
                            dragCommittedOrderDelegate,
                            localOrderLockedDelegate,
                            sortFieldDelegate,
                            sortAscendingDelegate,
                            movingStockSymbolDelegate)
                        composer.updateRememberedValue(moveAtValue)
                    }
                    val onMoveAt = moveAtValue as KFunction2<Int, Int, Unit>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1082393440)
                    // Only the edge distance is captured by value. The viewport and direction
                    // states are read when the handler runs.
                    val edgeChanged = composer.changed(autoScrollEdgePx)
                    var autoScrollValue = composer.rememberedValue()
                    if (edgeChanged || autoScrollValue === Composer.Empty) {
                        autoScrollValue = WatchlistScreenAutoScroll(
                            autoScrollEdgePx,
                            viewportTopInRootDelegate,
                            viewportBottomInRootDelegate,
                            autoScrollDirectionDelegate
                        )
                        composer.updateRememberedValue(autoScrollValue)
                    }
                    val onAutoScroll = autoScrollValue as (Float) -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1082380557)
                    // selectedMarketDelegate is compared as a state object, not by its current
                    // value.
                    val endDragChanged = composer.changed(onSortPreferenceChanged) or
                        composer.changed(selectedMarketDelegate) or
                        composer.changed(onCustomOrderChanged)
                    var endDragValue = composer.rememberedValue()
                    if (endDragChanged || endDragValue === Composer.Empty) {
                        endDragValue = WatchlistScreenSort(
                            onSortPreferenceChanged,
                            onCustomOrderChanged,
                            autoScrollDirectionDelegate,
                            dragCommittedOrderDelegate,
                            customOrderDelegate,
                            movingStockSymbolDelegate,
                            dragVisibleOrderDelegate,
                            selectedMarketDelegate
                        )
                        composer.updateRememberedValue(endDragValue)
                    }
                    val onEndDrag = endDragValue as () -> Unit
                    composer.endReplaceGroup()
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
                        true,
                        composer,
                        0x1b0000 or ((dirty and 0x7e) shl 3 and 0x380),
                        384,
                        0
                    )
                    composer.endReplaceGroup()
                }
                composer.startReplaceGroup(-1082360681)
                // The raw symbol is compared here, unlike the normalized checks above.
                if (editingTagSymbolDelegate.value == stock.symbol) {
                    val availableTags = activeTags
                    // A symbol with no suggestions gets an empty list.
                    val suggestions = activeSuggestionsBySymbol[stock.symbol.normalizeStockSymbol()] ?: emptyList()
                    val selectedTag = stock.tag
                    composer.startReplaceGroup(-1082352087)
                    // Each assign handler captures the stock and is rebuilt when the stock or its
                    // callback changes.
                    val assignTagChanged = composer.changed(onAssignTag) or composer.changed(stock)
                    var assignTagValue = composer.rememberedValue()
                    if (assignTagChanged || assignTagValue === Composer.Empty) {
                        assignTagValue = WatchlistScreenAssignTag(onAssignTag, stock, editingTagSymbolDelegate)
                        composer.updateRememberedValue(assignTagValue)
                    }
                    val assignTag = assignTagValue as (String?) -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1082346926)
                    val assignSuggestedChanged = composer.changed(onAssignSuggestedTag) or composer.changed(stock)
                    var assignSuggestedValue = composer.rememberedValue()
                    if (assignSuggestedChanged || assignSuggestedValue === Composer.Empty) {
                        assignSuggestedValue = WatchlistScreenAssignSuggested(onAssignSuggestedTag, stock, editingTagSymbolDelegate)
                        composer.updateRememberedValue(assignSuggestedValue)
                    }
                    val assignSuggestedTag = assignSuggestedValue as (WatchlistTagSuggestion) -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1082341617)
                    val assignCustomChanged = composer.changed(onAssignCustomTag) or composer.changed(stock)
                    var assignCustomValue = composer.rememberedValue()
                    if (assignCustomChanged || assignCustomValue === Composer.Empty) {
                        assignCustomValue = WatchlistScreenAssignCustom(onAssignCustomTag, stock, editingTagSymbolDelegate)
                        composer.updateRememberedValue(assignCustomValue)
                    }
                    val assignCustomTag = assignCustomValue as (String?) -> Unit
                    composer.endReplaceGroup()
                    TagPickerRow(
                        availableTags,
                        suggestions,
                        selectedTag,
                        assignTag,
                        assignSuggestedTag,
                        assignCustomTag,
                        composer,
                        0
                    )
                }
                // Closes the tag group and then the outer item group. Every startReplaceGroup
                // above must be matched before this point.
                composer.endReplaceGroup()
                composer.endReplaceGroup()
            } else {
                // Skipping keeps the previously composed row as it is.
                composer.skipToGroupEnd()
            }
        }
    }
