package com.quanolin.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import u1.r

private fun ((String, WatchlistSortPreference) -> Unit).changeSort(
    sortFieldState: MutableState<WatchlistSortField>,
    sortAscendingState: MutableState<Boolean>,
    selectedGroupState: MutableState<String>,
    orderVersionState: MutableIntState,
    field: WatchlistSortField
) {
    // Same field flips the direction; a new field starts ascending, except Percent.
    val preference = if (sortFieldState.sortField() == field) {
        WatchlistSortPreference(field, !sortAscendingState.sortAscending())
    } else {
        WatchlistSortPreference(field, field != WatchlistSortField.Percent)
    }
    sortFieldState.setSortField(preference.field)
    sortAscendingState.setSortAscending(preference.ascending)
    // The callback gets the group that is selected at the moment of the call, together with the
    // preference just stored locally.
    this(selectedGroupState.selectedGroup(), preference)
    // The order version is bumped after the callback, and on every call, since each call changes
    // either the field or the direction.
    orderVersionState.setOrderVersion(orderVersionState.orderVersion() + 1)
}

internal fun MutableState<Set<String>>.batchSelection(): Set<String> {
    return value
}

internal fun MutableState<Set<String>>.setBatchSelection(value: Set<String>) {
    this.value = value
}

private fun MutableState<Boolean>.tagDialogVisible(): Boolean {
    return value
}

internal fun MutableState<Boolean>.setTagDialogVisible(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.alertDialogVisible(): Boolean {
    return value
}

internal fun MutableState<Boolean>.setAlertDialogVisible(value: Boolean) {
    this.value = value
}

private fun MutableState<String?>.pendingGroupName(): String? {
    return value
}

private fun MutableState<String?>.setPendingGroupName(value: String?) {
    this.value = value
}

internal fun MutableState<WatchlistFilterPreference>.filterPreference(): WatchlistFilterPreference {
    return value
}

private fun MutableState<WatchlistFilterPreference>.setFilterPreference(value: WatchlistFilterPreference) {
    this.value = value
}

internal fun MutableIntState.orderVersion(): Int {
    return intValue
}

internal fun MutableIntState.setOrderVersion(value: Int) {
    intValue = value
}

internal fun MutableFloatState.dragX(): Float {
    return floatValue
}

private fun MutableFloatState.setDragX(value: Float) {
    floatValue = value
}

internal fun MutableFloatState.dragY(): Float {
    return floatValue
}

private fun MutableFloatState.setDragY(value: Float) {
    floatValue = value
}

private fun MutableIntState.intStateValue(): Int {
    return intValue
}

internal fun MutableIntState.setIntStateValue(value: Int) {
    intValue = value
}

internal fun currentStockList(
    state: State<List<WatchStock>>
): List<WatchStock> {
    return state.value
}

internal fun onMove(
    state: State<(Int, Int) -> Unit>
): (Int, Int) -> Unit {
    return state.value
}

internal fun onStockSelect(
    state: State<(WatchStock) -> Unit>
): (WatchStock) -> Unit {
    return state.value
}

private fun State<(WatchStock) -> Unit>.onStockClick(): (WatchStock) -> Unit {
    return value
}

private fun State<(WatchStock) -> Unit>.onStockLongClick(): (WatchStock) -> Unit {
    return value
}

private fun onStockTapSelecting(
    dragSortMode: MutableState<Boolean>,
    pinnedState: MutableState<Set<String>>,
    batchSelectMode: MutableState<Boolean>,
    batchSelectionState: MutableState<Set<String>>,
    editMode: MutableState<Boolean>,
    onStockClickState: State<(WatchStock) -> Unit>,
    stock: WatchStock
) {
    // Modes are checked in a fixed order: drag-sort wins over batch selection, and both win over
    // plain edit mode, where a tap does nothing.
    if (dragSortMode.isDragSortMode()) {
        // Symbols are normalized before the membership test so that differently written forms of
        // one symbol toggle the same entry.
        val symbol = stock.symbol.normalizeStockSymbol()
        pinnedState.setPinnedSymbols(
            if (symbol in pinnedState.pinnedSymbols()) {
                pinnedState.pinnedSymbols() - symbol
            } else if (pinnedState.pinnedSymbols().size < 4) {
                pinnedState.pinnedSymbols() + symbol
            } else {
                pinnedState.pinnedSymbols()
            }
        )
        return
    }
    if (batchSelectMode.isBatchSelectMode()) {
        val symbol = stock.symbol.normalizeStockSymbol()
        batchSelectionState.setBatchSelection(
            if (symbol in batchSelectionState.batchSelection()) {
                batchSelectionState.batchSelection() - symbol
            } else {
                batchSelectionState.batchSelection() + symbol
            }
        )
        return
    }
    if (editMode.isEditMode()) {
        return
    }
    onStockClickState.onStockClick().invoke(stock)
}

private fun onStockTapNormal(
    dragSortMode: MutableState<Boolean>,
    pinnedState: MutableState<Set<String>>,
    batchSelectMode: MutableState<Boolean>,
    batchSelectionState: MutableState<Set<String>>,
    highlightState: MutableState<String?>,
    onStockLongClickState: State<(WatchStock) -> Unit>,
    stock: WatchStock
) {
    val symbol = stock.symbol.normalizeStockSymbol()
    if (dragSortMode.isDragSortMode()) {
        pinnedState.setPinnedSymbols(
            if (symbol in pinnedState.pinnedSymbols()) {
                pinnedState.pinnedSymbols() - symbol
            } else if (pinnedState.pinnedSymbols().size < 4) {
                pinnedState.pinnedSymbols() + symbol
            } else {
                pinnedState.pinnedSymbols()
            }
        )
        return
    }
    if (batchSelectMode.isBatchSelectMode()) {
        batchSelectionState.setBatchSelection(
            if (symbol in batchSelectionState.batchSelection()) {
                batchSelectionState.batchSelection() - symbol
            } else {
                batchSelectionState.batchSelection() + symbol
            }
        )
        return
    }
    // Highlight compares the raw symbol, not the normalized one used for pinning and batch
    // selection, so two spellings of one symbol highlight separately.
    highlightState.setHighlightedSymbol(
        if (highlightState.highlightedSymbol() == stock.symbol) null else stock.symbol
    )
    // This reads back the value written just above, so the long-click callback fires only when
    // this tap set the highlight; a second tap on the same stock clears it and invokes nothing.
    if (highlightState.highlightedSymbol() == stock.symbol) {
        onStockLongClickState.onStockLongClick().invoke(stock)
    }
}

internal fun onRefresh(
    state: State<() -> Unit>
): () -> Unit {
    return state.value
}

private fun screenTitleSemantics(
    semantics: SemanticsPropertyReceiver
) {
    e2.s_2.d("自选市场页签", semantics)
}

private fun confirmGroupName(
    groupName: String,
    onGroupNameConfirmed: (String) -> Unit,
    selectedGroupState: MutableState<String>,
    pendingGroupNameState: MutableState<String?>
) {
    // The pending name is cleared before the callback runs, so the callback sees no leftover
    // pending value.
    selectedGroupState.setSelectedGroup(groupName)
    pendingGroupNameState.setPendingGroupName(null)
    onGroupNameConfirmed.invoke(groupName)
}

private fun updatePendingGroupName(
    state: MutableState<String?>,
    value: String
) {
    state.setPendingGroupName(value)
}

private fun onSortSelected(
    editMode: MutableState<Boolean>,
    onMove: (String, WatchlistSortPreference) -> Unit,
    sortFieldState: MutableState<WatchlistSortField>,
    sortAscendingState: MutableState<Boolean>,
    selectedGroupState: MutableState<String>,
    orderVersionState: MutableIntState,
    field: WatchlistSortField
) {
    // Choosing a sort always leaves edit mode first.
    editMode.setEditMode(false)
    onMove.changeSort(sortFieldState, sortAscendingState, selectedGroupState, orderVersionState, field)
}

private fun onCustomOrderSelected(
    editMode: MutableState<Boolean>,
    onMove: (String, WatchlistSortPreference) -> Unit,
    sortFieldState: MutableState<WatchlistSortField>,
    sortAscendingState: MutableState<Boolean>,
    selectedGroupState: MutableState<String>,
    orderVersionState: MutableIntState
) {
    // Choosing custom order also leaves edit mode before the order is restored.
    editMode.setEditMode(false)
    onMove.restoreCustomOrder(sortFieldState, sortAscendingState, selectedGroupState, orderVersionState)
}

private fun onToggleEditMode(
    editMode: MutableState<Boolean>,
    dragSortMode: MutableState<Boolean>,
    batchSelectMode: MutableState<Boolean>,
    pinnedState: MutableState<Set<String>>,
    batchSelectionState: MutableState<Set<String>>,
    orderVersionState: MutableIntState
) {
    // Toggling in either direction clears both sub-modes and both symbol sets, so no pin or batch
    // selection survives leaving or re-entering edit mode.
    editMode.setEditMode(!editMode.isEditMode())
    dragSortMode.setDragSortMode(false)
    batchSelectMode.setBatchSelectMode(false)
    pinnedState.setPinnedSymbols(emptySet())
    batchSelectionState.setBatchSelection(emptySet())
    // The order version is bumped only when edit mode is entered, not when it is left.
    if (editMode.isEditMode()) {
        orderVersionState.setOrderVersion(orderVersionState.orderVersion() + 1)
    }
}

// Stores the node's top edge (y of its origin offset) and its bottom edge (top plus height).
private fun onDragDelta(
    dragXState: MutableFloatState,
    dragYState: MutableFloatState,
    it: r
) {
    // The low 32 bits of the returned Long are reinterpreted as Float bits, not converted
    // numerically, so a value of 0x3F800000 in those bits yields 1.0f.
    dragXState.setDragX(Float.fromBits((it.U(0L) and 0xffffffffL).toInt()))
    // The bottom edge is computed from the value just written to dragXState, so this line must
    // stay after the line above; the low 32 bits of R() are added as a signed Int.
    dragYState.setDragY(dragXState.dragX() + (it.R() and 0xffffffffL).toInt())
}

private fun watchlistListContent(
    allStocks: List<WatchStock>,
    freshness: DataFreshness,
    visibleStocks: List<WatchStock>,
    editMode: MutableState<Boolean>,
    dragSortMode: MutableState<Boolean>,
    onGroupNameConfirmed: (String) -> Unit,
    selectedGroup: MutableState<String>,
    batchSelectMode: MutableState<Boolean>,
    batchSymbols: MutableState<Set<String>>,
    batchTagVisible: MutableState<Boolean>,
    batchAlertVisible: MutableState<Boolean>,
    emptyTitle: String,
    emptyMessage: String,
    emptyHint: String,
    onEmptyAction: () -> Unit,
    showEmptyButton: Boolean,
    emptyGroupState: MutableState<Boolean>,
    lastFrameNanos: Long,
    onStockAction: (WatchStock) -> Unit,
    onStockRemove: (WatchStock) -> Unit,
    headerHeightPx: Float,
    onStockMove: (Int, Int) -> Unit,
    reorderState: MutableState<Boolean>,
    onSelectionChange: (WatchStock) -> Unit,
    pinnedStocks: List<WatchStock>,
    stockTags: Map<String, List<WatchlistTag>>,
    onTagChange: (WatchStock, WatchlistTag) -> Unit,
    onAlertChange: (WatchStock, String) -> Unit,
    onGroupChange: (WatchStock, String) -> Unit,
    sortFieldState: MutableState<WatchlistSortField>,
    sortAscendingState: MutableState<Boolean>,
    searchState: MutableState<String>,
    tagDialogState: MutableState<Boolean>,
    alertDialogState: MutableState<Boolean>,
    customOrderState: MutableState<Boolean>,
    groupDialogState: MutableState<Boolean>,
    dragXState: MutableFloatState,
    dragYState: MutableFloatState,
    orderVersionState: MutableIntState,
    pendingGroupNameState: MutableState<String?>,
    lazyColumnScope: LazyListScope
) {
    if (editMode.isEditMode()) {
        lazyColumnScope.item {
            WatchlistToolbarPanel()
        }
    }
    if (dragSortMode.isDragSortMode()) {
        lazyColumnScope.item {
            WatchlistDragSortPanel(allStocks, onGroupNameConfirmed, selectedGroup)
        }
    }
    if (batchSelectMode.isBatchSelectMode()) {
        lazyColumnScope.item {
            WatchlistBatchActionBar(batchSymbols, batchTagVisible, batchAlertVisible, batchSelectMode)
        }
    }
    when {
        // At most one placeholder card is added; loading is shown only while no stocks exist at
        // all, and the empty-group card only when stocks exist but none are visible.
        allStocks.isEmpty() && freshness == DataFreshness.Loading -> lazyColumnScope.item {
            WatchlistLoadingCard()
        }
        allStocks.isEmpty() -> lazyColumnScope.item {
            WatchlistEmptyCard(
                title = emptyTitle,
                message = emptyMessage,
                hint = emptyHint,
                actionLabel = onEmptyAction,
                showButton = showEmptyButton
            )
        }
        visibleStocks.isEmpty() -> lazyColumnScope.item {
            WatchlistEmptyGroupCard(emptyGroupState)
        }
    }
    lazyColumnScope.itemsIndexed(
        visibleStocks,
        key = { _, stock -> stock.symbol }
    ) { index, stock ->
        WatchStockRow(
            index = index,
            stock = stock,
            lastFrameNanos = lastFrameNanos,
            visibleStocks = visibleStocks,
            onStockClick = onStockAction,
            onStockLongClick = onStockRemove,
            allStocks = allStocks,
            headerHeightPx = headerHeightPx,
            onMoveStock = onStockMove,
            reorderState = reorderState,
            onSelectionChange = onSelectionChange,
            pinnedStocks = pinnedStocks,
            stockTags = stockTags,
            onTagChange = onTagChange,
            onAlertChange = onAlertChange,
            onGroupChange = onGroupChange,
            selectedGroup = selectedGroup,
            batchSymbols = batchSymbols,
            editMode = editMode,
            sortFieldState = sortFieldState,
            sortAscendingState = sortAscendingState,
            searchState = searchState,
            tagDialogState = tagDialogState,
            alertDialogState = alertDialogState,
            customOrderState = customOrderState,
            groupDialogState = groupDialogState,
            dragXState = dragXState,
            dragYState = dragYState,
            orderVersionState = orderVersionState,
            pendingGroupNameState = pendingGroupNameState
        )
    }
}

internal fun currentWatchStock(state: State<WatchStock>): WatchStock {
    return state.value
}

private fun dismissTagDialog(
    state: MutableState<Boolean>
) {
    state.setTagDialogVisible(false)
}

private fun onTagSelected(
    onTagChange: (List<String>, WatchlistTag) -> Unit,
    batchSymbols: MutableState<Set<String>>,
    tagDialogState: MutableState<Boolean>,
    batchSelectMode: MutableState<Boolean>,
    tag: WatchlistTag
) {
    // The selection is copied to a list before it is cleared below; reversing these steps would
    // hand the callback an empty list.
    onTagChange.invoke(batchSymbols.batchSelection().toList(), tag)
    tagDialogState.setTagDialogVisible(false)
    batchSelectMode.setBatchSelectMode(false)
    batchSymbols.setBatchSelection(emptySet())
}

private fun dismissAlertDialog(
    state: MutableState<Boolean>
) {
    state.setAlertDialogVisible(false)
}

private fun onAlertSelected(
    onAlertChange: (List<String>, String, Double, Int) -> Unit,
    batchSymbols: MutableState<Set<String>>,
    alertDialogState: MutableState<Boolean>,
    batchSelectMode: MutableState<Boolean>,
    type: String,
    upper: Double,
    lower: Int
) {
    // As with tags, the symbols are passed before the selection is cleared, and the dialog and
    // batch mode close only after the callback returns.
    onAlertChange.invoke(
        batchSymbols.batchSelection().toList(),
        type,
        upper,
        lower
    )
    alertDialogState.setAlertDialogVisible(false)
    batchSelectMode.setBatchSelectMode(false)
    batchSymbols.setBatchSelection(emptySet())
}
