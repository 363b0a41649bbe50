/*
 * Builds the 自选 watchlist page in Compose, together with the small helpers that carry out its
 * taps, sort changes, mode toggles and batch dialogs. WatchlistScreen keeps its UI state in
 * remembered state holders: modes, picked symbols, sort field and direction, custom order, an
 * order-version counter and the viewport edges. It passes those same holders to the private
 * helpers, which read and write them directly instead of returning values. Visible rows come from
 * a keyed remember chain: sanitized tags, then the market and filter, then the selected tag, then
 * a sort by field or by custom order. Batch dialogs hand the picked symbols to the caller before
 * the picks are cleared.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.semantics.contentDescription

/**
 * Extension on the sort callback: the receiver is invoked with the selected group and the new
 * preference. Worked example: with Price ascending, choosing Price again gives Price descending.
 * Choosing Percent from any other field gives Percent descending, because ascending is field !=
 * Percent. Choosing Name from Price gives Name ascending.
 */
private fun ((String, WatchlistSortPreference) -> Unit).changeSort(
    sortFieldState: MutableState<WatchlistSortField>,
    sortAscendingState: MutableState<Boolean>,
    selectedGroupState: MutableState<String>,
    orderVersionState: MutableIntState,
    field: WatchlistSortField
) {
    // Same field flips the direction; a new field starts ascending, except Percent.
    val preference = if (sortFieldState.value == field) {
        WatchlistSortPreference(field, !sortAscendingState.value)
    } else {
        WatchlistSortPreference(field, field != WatchlistSortField.Percent)
    }
    // The local state is written before the callback, so visibleStocks, which is keyed on these
    // two states, re-sorts from them whatever the caller does with the preference.
    sortFieldState.value = preference.field
    sortAscendingState.value = preference.ascending
    // The callback gets the group that is selected at the moment of the call, together with the
    // preference just stored locally.
    this(selectedGroupState.value, preference)
    // The order version is bumped after the callback, and on every call, since each call changes
    // either the field or the direction.
    orderVersionState.setOrderVersion(orderVersionState.orderVersion() + 1)
}

/**
 * Thin accessors over the state holders. Each one goes straight to value, so a read inside
 * composition is tracked and a write recomposes every reader.
 */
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

/**
 * In WatchlistScreen this counter is a key of the visibleStocks remember. Only its change matters,
 * not its value: each increment re-runs the filter and sort even when no other input changed.
 */
internal fun MutableIntState.orderVersion(): Int {
    return intValue
}

internal fun MutableIntState.setOrderVersion(value: Int) {
    intValue = value
}

/**
 * onDragDelta stores a vertical top edge here, in root pixels; in WatchlistScreen that holder is
 * viewportTop.
 */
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

/**
 * These read the current value of a rememberUpdatedState holder, so a lambda remembered once still
 * reaches the newest value or callback passed in.
 */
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

/**
 * In WatchlistScreen this is the row tap: compare mode and compare picks fill the drag-sort and
 * pinned slots, and reorderMode fills the edit-mode slot. A tap therefore picks for compare, or
 * else toggles a batch pick, or else does nothing in reorder mode, or else opens the stock.
 */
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
    if (dragSortMode.value) {
        // Symbols are normalized before the membership test so that differently written forms of
        // one symbol toggle the same entry.
        val symbol = normalizeStockSymbol(stock.symbol)
        // The pinned set holds at most four symbols. Example: with {A,B,C,D}, a tap on E leaves
        // the set unchanged, while a tap on B gives {A,C,D}, after which E could be added.
        pinnedState.value =
            if (symbol in pinnedState.value) {
                pinnedState.value - symbol
            } else if (pinnedState.value.size < 4) {
                pinnedState.value + symbol
            } else {
                pinnedState.value
            }
        return
    }
    if (batchSelectMode.value) {
        val symbol = normalizeStockSymbol(stock.symbol)
        // Batch picks have no cap; each tap adds the normalized symbol or removes it.
        batchSelectionState.setBatchSelection(
            if (symbol in batchSelectionState.batchSelection()) {
                batchSelectionState.batchSelection() - symbol
            } else {
                batchSelectionState.batchSelection() + symbol
            }
        )
        return
    }
    if (editMode.value) {
        return
    }
    // Reached only when no mode is active. The callback is read through the State at tap time, so
    // it is the latest onOpenStock passed to the screen.
    onStockClickState.onStockClick().invoke(stock)
}

/**
 * Handles tag-chip taps in WatchlistScreen, with editingTagSymbol as the highlight and onEditTag
 * as the callback. The mode handling matches onStockTapSelecting, except that there is no
 * edit-mode check. Worked example: with no highlight, tapping X sets the highlight to X and calls
 * onEditTag. Tapping X again sets it to null and makes no call. Tapping Y while X is highlighted
 * switches to Y and calls.
 */
private fun onStockTapNormal(
    dragSortMode: MutableState<Boolean>,
    pinnedState: MutableState<Set<String>>,
    batchSelectMode: MutableState<Boolean>,
    batchSelectionState: MutableState<Set<String>>,
    highlightState: MutableState<String?>,
    onStockLongClickState: State<(WatchStock) -> Unit>,
    stock: WatchStock
) {
    // The symbol is normalized once, up front, and used for both the pinned set and the batch set;
    // the highlight below still uses the raw symbol.
    val symbol = normalizeStockSymbol(stock.symbol)
    if (dragSortMode.value) {
        pinnedState.value =
            if (symbol in pinnedState.value) {
                pinnedState.value - symbol
            } else if (pinnedState.value.size < 4) {
                pinnedState.value + symbol
            } else {
                pinnedState.value
            }
        return
    }
    if (batchSelectMode.value) {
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
    highlightState.value =
        if (highlightState.value == stock.symbol) null else stock.symbol
    // This reads back the value written just above, so the long-click callback fires only when
    // this tap set the highlight; a second tap on the same stock clears it and invokes nothing.
    if (highlightState.value == stock.symbol) {
        onStockLongClickState.onStockLongClick().invoke(stock)
    }
}

internal fun onRefresh(
    state: State<() -> Unit>
): () -> Unit {
    return state.value
}

/**
 * Sets the content description that accessibility services read for the market tab row.
 */
private fun screenTitleSemantics(
    semantics: SemanticsPropertyReceiver
) {
    semantics.contentDescription = "自选市场页签"
}

/**
 * Used for market tab taps. The selected market is written locally before the callback, so the
 * tabs and the sort LaunchedEffect keyed on selectedMarket react even if the caller changes
 * nothing more.
 */
private fun confirmGroupName(
    groupName: String,
    onGroupNameConfirmed: (String) -> Unit,
    selectedGroupState: MutableState<String>,
    pendingGroupNameState: MutableState<String?>
) {
    // The pending name is cleared before the callback runs, so the callback sees no leftover
    // pending value.
    selectedGroupState.value = groupName
    pendingGroupNameState.setPendingGroupName(null)
    onGroupNameConfirmed.invoke(groupName)
}

private fun updatePendingGroupName(
    state: MutableState<String?>,
    value: String
) {
    state.setPendingGroupName(value)
}

/**
 * Called from the sort menu and from the column header with reorderMode as editMode, so picking
 * any sort ends reorder mode before the sort changes.
 */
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
    editMode.value = false
    onMove.changeSort(sortFieldState, sortAscendingState, selectedGroupState, orderVersionState, field)
}

/**
 * Used for the Custom entry of the sort menu and for the column header's restore action. It passes
 * the same sort, group and version states on to restoreCustomOrder.
 */
private fun onCustomOrderSelected(
    editMode: MutableState<Boolean>,
    onMove: (String, WatchlistSortPreference) -> Unit,
    sortFieldState: MutableState<WatchlistSortField>,
    sortAscendingState: MutableState<Boolean>,
    selectedGroupState: MutableState<String>,
    orderVersionState: MutableIntState
) {
    // Choosing custom order also leaves edit mode before the order is restored.
    editMode.value = false
    restoreCustomOrder(onMove, sortFieldState, sortAscendingState, selectedGroupState, orderVersionState)
}

/**
 * In WatchlistScreen, editMode is reorderMode, the two sub-modes are the compare and batch modes,
 * and the sets are their picks. Entering or leaving reorder mode therefore ends compare and batch
 * mode and drops both sets of picks.
 */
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
    editMode.value = !editMode.value
    dragSortMode.value = false
    batchSelectMode.value = false
    pinnedState.value = emptySet()
    batchSelectionState.setBatchSelection(emptySet())
    // The order version is bumped only when edit mode is entered, not when it is left.
    if (editMode.value) {
        // Entering reorder mode thus re-runs the visibleStocks computation once, even with
        // unchanged sort inputs.
        orderVersionState.setOrderVersion(orderVersionState.orderVersion() + 1)
    }
}

// Stores the node's top edge (y of its origin offset) and its bottom edge (top plus height).
private fun onDragDelta(
    dragXState: MutableFloatState,
    dragYState: MutableFloatState,
    it: LayoutCoordinates
) {
    // localToRoot(Offset.Zero) maps the node's origin into root coordinates, and only y is kept.
    // Example: a list whose top sits 300 px from the root and which is 1500 px tall stores 300 as
    // its top and 1800 as its bottom.
    dragXState.setDragX(it.localToRoot(Offset.Zero).y)
    // The bottom edge is computed from the value just written to dragXState, so this line must
    // stay after the line above.
    dragYState.setDragY(dragXState.dragX() + it.size.height)
}

/**
 * Adds list content to the given LazyListScope and draws nothing itself, so it must be called from
 * inside a LazyColumn content block. It adds the optional panels for edit, drag-sort and batch
 * modes, at most one placeholder, and then one row per visible stock keyed by its raw symbol.
 */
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
    if (editMode.value) {
        lazyColumnScope.item {
            WatchlistToolbarPanel()
        }
    }
    if (dragSortMode.value) {
        lazyColumnScope.item {
            WatchlistDragSortPanel(allStocks, onGroupNameConfirmed, selectedGroup)
        }
    }
    if (batchSelectMode.value) {
        lazyColumnScope.item {
            // BatchPanelItem returns a content lambda, which is applied here to the item scope.
            BatchPanelItem(batchSymbols, batchTagVisible, batchAlertVisible, batchSelectMode)(this)
        }
    }
    when {
        // At most one placeholder card is added; loading is shown only while no stocks exist at
        // all, and the empty-group card only when stocks exist but none are visible.
        allStocks.isEmpty() && freshness == DataFreshness.Loading -> lazyColumnScope.item {
            LoadingSkeletonRows()
        }
        // When the list is empty and not loading, the empty card gets emptyMessage as message and
        // emptyHint as hint; WatchlistEmptyCard then passes hint in the status slot of
        // WatchlistEmptyLoginItem.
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
    // Lazy list keys must be unique within the list, so this relies on visibleStocks holding each
    // raw symbol at most once.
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
    onTagChange: (List<String>, WatchlistTag?) -> Unit,
    batchSymbols: MutableState<Set<String>>,
    tagDialogState: MutableState<Boolean>,
    batchSelectMode: MutableState<Boolean>,
    tag: WatchlistTag?
) {
    // The selection is copied to a list before it is cleared below; reversing these steps would
    // hand the callback an empty list.
    onTagChange.invoke(batchSymbols.batchSelection().toList(), tag)
    // The dialog closes, batch mode ends and the picks clear only after the callback returns, for
    // every choice, including a null tag.
    tagDialogState.setTagDialogVisible(false)
    batchSelectMode.value = false
    batchSymbols.setBatchSelection(emptySet())
}

private fun dismissAlertDialog(
    state: MutableState<Boolean>
) {
    state.setAlertDialogVisible(false)
}

/**
 * In WatchlistScreen the dialog's type, threshold and cooldown arrive here as type, upper and
 * lower. They are passed through unchanged, with no range check or conversion.
 */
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
    batchSelectMode.value = false
    batchSymbols.setBatchSelection(emptySet())
}

/**
 * The LazyColumn item key. The preload effect matches visible item keys against this same string,
 * so both places must build it through this one function.
 */
private fun watchStockItemKey(stock: WatchStock): String = "watch-${stock.symbol}"

/**
 * The 自选 page. The header icons open search (with the compare picks), the filter and the tag
 * settings, and switch the compare and batch modes; the market tabs keep the selected market
 * through onSelectMarket; the sort menu and the column header change the sort of the selected
 * market, kept here and handed to onSortPreferenceChanged; in reorder mode a long press drags a
 * row and the new order goes to onCustomOrderChanged. A row tap opens the stock (or picks it in
 * compare and batch modes); its tag chip opens the tag picker below the row. Pull to refresh calls
 * onRefresh. The list is empty-state aware: a skeleton while loading, the sync guide with the
 * login button, or the empty group and filter message.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun WatchlistScreen(
    modifier: Modifier,
    stocks: List<WatchStock>,
    status: String,
    syncStatus: String,
    emptyTitle: String,
    emptyMessage: String,
    diagnostics: String,
    tagMessage: String,
    refreshing: Boolean,
    canUseWatchlist: Boolean,
    tags: List<WatchlistTag>,
    tagSuggestions: Map<String, List<WatchlistTagSuggestion>>,
    selectedMarket: MutableState<String>,
    sortPreferences: Map<String, WatchlistSortPreference>,
    filterPreference: MutableState<WatchlistFilterPreference>,
    customOrder: List<String>,
    onRefresh: () -> Unit,
    onSelectMarket: (String) -> Unit,
    onSortPreferenceChanged: (String, WatchlistSortPreference) -> Unit,
    onCustomOrderChanged: (List<String>) -> Unit,
    onOpenStock: (WatchStock) -> Unit,
    onEditTag: (WatchStock) -> Unit,
    onAssignTag: (WatchStock, WatchlistTag?) -> Unit,
    onAssignSuggestedTag: (WatchStock, WatchlistTagSuggestion) -> Unit,
    onAssignCustomTag: (WatchStock, String) -> Unit,
    onBatchTag: (List<String>, WatchlistTag?) -> Unit,
    onBatchAlert: (List<String>, String, Double, Int) -> Unit,
    onOpenSearch: (Boolean, Set<String>) -> Unit,
    onOpenFilter: () -> Unit,
    onOpenTags: () -> Unit,
    onOpenCompare: (List<String>) -> Unit,
    onLogin: () -> Unit,
    onDismissTagMessage: () -> Unit,
    onScrollStateChanged: (Boolean) -> Unit = {},
    onScrollFrameStats: (WatchlistScrollFrameStats) -> Unit = {},
    onPreloadVisibleStocks: (List<WatchStock>) -> Unit = {},
    onVisibleDataRendered: (() -> Unit)? = null,
) {
    // One list state is shared by the scroll monitor, the preload effect, scroll-to-top and drag
    // auto-scroll.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val view = LocalView.current
    val muted = TextMuted
    // The edge band for drag auto-scroll, 56 dp in pixels. At density 3.0 it is 168 px, and each
    // auto-scroll step below is a sixth of it, 28 px per frame.
    val autoScrollEdgePx = with(density) { 56.dp.toPx() }

    // Modes and picks use plain remember, so they reset when the screen leaves composition. Of
    // these states, only the selected tag name is kept across recreation, through
    // rememberSaveable.
    val compareMode = remember { mutableStateOf(false) }
    val compareSymbols = remember { mutableStateOf(emptySet<String>()) }
    val batchMode = remember { mutableStateOf(false) }
    val batchSymbols = remember { mutableStateOf(emptySet<String>()) }
    val showBatchTagDialog = remember { mutableStateOf(false) }
    val showBatchAlertDialog = remember { mutableStateOf(false) }
    val reorderMode = remember { mutableStateOf(false) }
    // A request counter. Each increment restarts the LaunchedEffect keyed on it, and zero means no
    // request yet.
    val scrollToTopRequest = remember { mutableIntStateOf(0) }
    val orderVersion = remember { mutableIntStateOf(0) }
    val pendingMarket = remember { mutableStateOf<String?>(null) }
    val selectedTagName = rememberSaveable { mutableStateOf<String?>(null) }
    val editingTagSymbol = remember { mutableStateOf<String?>(null) }
    val movingStockSymbol = remember { mutableStateOf<String?>(null) }
    // The drag-order states are handed to the row lambda. localOrderLocked also gates the
    // customOrder effect below, so a local drag order is not overwritten by the caller's list.
    val dragVisibleOrder = remember { mutableStateOf<List<String>?>(null) }
    val dragCommittedOrder = remember { mutableStateOf<List<String>?>(null) }
    val localOrderLocked = remember { mutableStateOf(false) }
    // Seeded once from customOrder; later caller changes arrive only through the LaunchedEffect on
    // customOrder.
    val customOrderState = remember { mutableStateOf(customOrder.toList()) }
    val viewportTop = remember { mutableFloatStateOf(0f) }
    val viewportBottom = remember { mutableFloatStateOf(0f) }
    val autoScrollDirection = remember { mutableIntStateOf(0) }
    val scrolling = remember { mutableStateOf(false) }

    // The sort of the selected market: the stored preference, replaced whenever the market or the
    // stored preferences change.
    val storedSort = defaultWatchlistSortPreference(sortPreferences, selectedMarket.value)
    // The remember initial values cover the first composition. The LaunchedEffect runs after it
    // and writes the same preference again, then again on each market or preference change, which
    // overwrites any local sort choice.
    val sortField = remember { mutableStateOf(storedSort.field) }
    val sortAscending = remember { mutableStateOf(storedSort.ascending) }
    LaunchedEffect(selectedMarket.value, sortPreferences) {
        val preference = defaultWatchlistSortPreference(sortPreferences, selectedMarket.value)
        sortField.value = preference.field
        sortAscending.value = preference.ascending
    }
    // A new order from the caller replaces the local one unless a drag changed it here.
    LaunchedEffect(customOrder) {
        if (!localOrderLocked.value) customOrderState.value = customOrder.toList()
    }

    // Each step is keyed on its inputs. A change in stocks re-runs the whole chain from sanitizing
    // to sorting, while a tag or sort change re-runs only the last step.
    val cleanStocks = remember(stocks) { sanitizeWatchStockTags(stocks) }
    val marketStocks = remember(cleanStocks, selectedMarket.value, filterPreference.value) {
        filterWatchlistMarketStocks(cleanStocks, selectedMarket.value, filterPreference.value)
    }
    val tagHeat = remember(marketStocks) { watchlistTagHeat(marketStocks) }
    // orderVersion.intValue is a key although the block never reads it, so bumping the counter
    // re-sorts with otherwise unchanged inputs.
    val visibleStocks = remember(
        marketStocks, selectedTagName.value, sortField.value, sortAscending.value, customOrderState.value,
        orderVersion.intValue,
    ) {
        val tagged = filterWatchlistTagStocks(marketStocks, selectedTagName.value)
        if (sortField.value == WatchlistSortField.Custom) {
            sortWatchStocksByCustomOrder(tagged, customOrderState.value)
        } else {
            sortWatchStocks(tagged, sortField.value, sortAscending.value)
        }
    }
    val activeTags = remember(tags, cleanStocks) { activeWatchlistTags(tags, cleanStocks) }
    // Any status not listed falls back on refreshing: Loading during a refresh, otherwise Delayed.
    // For example, an unlisted status with refreshing false gives Delayed.
    val freshness = when (syncStatus) {
        "loading" -> DataFreshness.Loading
        "synced", "quotes_refreshed" -> DataFreshness.Fresh
        "partial", "rate_limited", "quote_unavailable" -> DataFreshness.Delayed
        "credential_missing", "credential_expired", "access_verification", "no_stocks", "fetch_failed" ->
            DataFreshness.Unavailable
        else -> if (refreshing) DataFreshness.Loading else DataFreshness.Delayed
    }
    // With rows on screen the sync problem shows as a banner; an empty list shows it as its guide.
    val syncHelp = watchlistSyncHelp(syncStatus, diagnostics, cleanStocks.size)
        ?: if (syncStatus == "partial" && status.isNotBlank()) "自选同步未完成" to status else null

    // Row taps and tag taps are remembered once and read the modes when they run.
    val latestOnOpenStock = rememberUpdatedState(onOpenStock)
    val latestOnEditTag = rememberUpdatedState(onEditTag)
    // Remembered once with no keys. It works on the current modes because it captures the state
    // holders, not their values, and it reads onOpenStock through latestOnOpenStock. A row tap
    // picks for compare (at most four), else toggles a batch pick, else is ignored in reorder
    // mode, else opens the stock.
    val rowOpen = remember {
        { stock: WatchStock ->
            onStockTapSelecting(
                compareMode, compareSymbols, batchMode, batchSymbols, reorderMode, latestOnOpenStock, stock,
            )
        }
    }
    // Routed through onStockTapNormal with editingTagSymbol as the highlight. With no mode active,
    // a tag tap sets editingTagSymbol and calls onEditTag, and a second tap on the same row clears
    // it without a call.
    val rowTagClick = remember {
        { stock: WatchStock ->
            onStockTapNormal(
                compareMode, compareSymbols, batchMode, batchSymbols, editingTagSymbol, latestOnEditTag, stock,
            )
        }
    }
    // Rebuilt on each recomposition from the current visibleStocks, which fills both of its list
    // slots. It receives the state holders themselves rather than their values.
    val rowContent = WatchlistScreenItemsIndexedLambda(
        visibleStocks, muted, visibleStocks, rowOpen, rowTagClick, cleanStocks, autoScrollEdgePx,
        onSortPreferenceChanged, selectedMarket, onCustomOrderChanged, activeTags, tagSuggestions, onAssignTag,
        onAssignSuggestedTag, onAssignCustomTag, compareSymbols, batchSymbols, reorderMode, movingStockSymbol,
        dragVisibleOrder, customOrderState, dragCommittedOrder, localOrderLocked, sortField, sortAscending,
        viewportTop, viewportBottom, autoScrollDirection, editingTagSymbol,
    )

    // Each scroll change updates the local scrolling flag, which drives the frame-stat effect
    // below, and is also passed to the caller's onScrollStateChanged.
    val latestScrollReporter = rememberUpdatedState<(Boolean) -> Unit>({ value ->
        scrolling.value = value
        onScrollStateChanged(value)
    })
    WatchlistScrollStateMonitor(listState, latestScrollReporter)
    WatchlistRenderedCallback(visibleStocks, rememberUpdatedState(onVisibleDataRendered))
    // Frame intervals are collected while the list scrolls and summarized once it stops.
    val latestOnScrollFrameStats = rememberUpdatedState(onScrollFrameStats)
    // Keyed on scrolling. When it turns false, the running loop is cancelled, its finally block
    // reports one summary, and the restarted effect returns at once.
    LaunchedEffect(scrolling.value) {
        if (!scrolling.value) return@LaunchedEffect
        // Falls back to 60 Hz when the view has no display.
        val refreshRate = view.display?.refreshRate?.toDouble() ?: 60.0
        val intervals = ArrayList<Long>()
        var lastFrameNanos = 0L
        try {
            while (true) {
                // The first frame only records its time, and each later frame adds its gap.
                // Example: frames at 1000.0, 1016.7 and 1033.3 ms give two intervals of about 16.7
                // ms.
                withFrameNanos { frameNanos ->
                    if (lastFrameNanos > 0L) intervals += frameNanos - lastFrameNanos
                    lastFrameNanos = frameNanos
                }
            }
        } finally {
            // This runs on cancellation as well. Whether anything is reported is up to
            // summarizeWatchlistScrollFrames, since a null result sends nothing.
            summarizeWatchlistScrollFrames(intervals, refreshRate)?.let { latestOnScrollFrameStats.value(it) }
        }
    }
    // Once the list settles, the first visible stocks are handed over for chart preloading.
    val latestOnPreload = rememberUpdatedState(onPreloadVisibleStocks)
    // collectLatest drops a pending delay as soon as scrolling resumes, so preloading happens only
    // after the list has stayed idle for the settle time. The effect restarts when visibleStocks
    // changes.
    LaunchedEffect(listState, visibleStocks) {
        snapshotFlow { listState.isScrollInProgress }.collectLatest { inProgress ->
            if (inProgress) return@collectLatest
            delay(VISIBLE_CHART_PRELOAD_SETTLE_MS)
            // Visible keys include panel and placeholder items. Filtering visibleStocks by
            // watchStockItemKey keeps only stock rows, in list order, up to
            // VISIBLE_CHART_PRELOAD_STOCKS of them.
            val keys = listState.layoutInfo.visibleItemsInfo.mapTo(HashSet()) { it.key }
            val onScreen = visibleStocks.filter { watchStockItemKey(it) in keys }.take(VISIBLE_CHART_PRELOAD_STOCKS)
            if (onScreen.isNotEmpty()) latestOnPreload.value(onScreen)
        }
    }
    LaunchedEffect(scrollToTopRequest.intValue) {
        // Zero is the initial value, so the first composition never scrolls.
        if (scrollToTopRequest.intValue > 0) listState.animateScrollToItem(0)
    }
    // While a dragged row sits in an edge band the list keeps scrolling that way, once per frame.
    val autoScrollBy = remember(listState) { ListScrollCallback(scope, listState) }
    // A direction change cancels the running loop and starts a new one, and zero stops it. Each
    // step is direction times a sixth of the edge band, so its sign follows direction.
    LaunchedEffect(autoScrollDirection.intValue) {
        val direction = autoScrollDirection.intValue
        if (direction == 0) return@LaunchedEffect
        while (true) {
            autoScrollBy(direction * autoScrollEdgePx / 6f)
            withFrameNanos { }
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground)
            .padding(horizontal = AppPageHorizontalPadding)
            .testTag("watchlist-screen"),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = AppPageVerticalPadding, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            CompactModuleHeader("自选") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    WatchlistHeaderContent(
                        onOpenSearch, onOpenFilter, onOpenTags, compareMode, compareSymbols, filterPreference,
                        batchMode, reorderMode, batchSymbols, scrollToTopRequest,
                    )()
                    // The menu reports the enum name as its code, which valueOf turns back into
                    // the field. A code that is not a WatchlistSortField name would throw
                    // IllegalArgumentException here.
                    WatchlistSortMenu(sortField.value.name) { code ->
                        val field = WatchlistSortField.valueOf(code)
                        if (field == WatchlistSortField.Custom) {
                            onCustomOrderSelected(
                                reorderMode, onSortPreferenceChanged, sortField, sortAscending, selectedMarket, orderVersion,
                            )
                        } else {
                            onSortSelected(
                                reorderMode, onSortPreferenceChanged, sortField, sortAscending, selectedMarket, orderVersion,
                                field,
                            )
                        }
                    }
                    TechIconButton(
                        glyph = TechGlyph.Forward,
                        contentDescription = "刷新",
                        onClick = onRefresh,
                        enabled = !refreshing,
                        testTag = "watch-action-refresh",
                    )
                }
            }
            // The market tabs. A tap clears the tag filter when the market changes and then runs
            // confirmGroupName with selectedMarket and pendingMarket.
            WatchlistDragSortPanel(cleanStocks, { market ->
                // A new market drops the tag filter, which belongs to the old market's tags.
                if (market != selectedMarket.value) selectedTagName.value = null
                confirmGroupName(market, onSelectMarket, selectedMarket, pendingMarket)
            }, selectedMarket)
            // Tag heat is computed from the market's filtered stocks, so this row follows market
            // and filter changes and is hidden when it has nothing to show.
            if (tagHeat.isNotEmpty()) {
                TagHeatRow(tagHeat, selectedTagName.value) { selectedTagName.value = it }
            }
            // The banner appears only when there are rows; an empty list shows the sync guide item
            // instead.
            if (cleanStocks.isNotEmpty() && syncHelp != null) {
                StatusBanner(syncHelp.first, syncHelp.second, freshness)
            }
            if (tagMessage.isNotBlank()) {
                DataWarningBlock("操作未完成", tagMessage, "知道了", onDismissTagMessage)
            }
            // The column header needs at least one stock. Its sort, restore and reorder actions go
            // through the same helpers as the sort menu, so they also end reorder mode.
            if (cleanStocks.isNotEmpty()) {
                WatchlistColumnHeader(
                    selectedField = sortField.value,
                    ascending = sortAscending.value,
                    onSort = { field ->
                        onSortSelected(
                            reorderMode, onSortPreferenceChanged, sortField, sortAscending, selectedMarket, orderVersion,
                            field,
                        )
                    },
                    onRestore = {
                        onCustomOrderSelected(
                            reorderMode, onSortPreferenceChanged, sortField, sortAscending, selectedMarket, orderVersion,
                        )
                    },
                    reorderMode = reorderMode.value,
                    onToggleReorder = {
                        onToggleEditMode(reorderMode, compareMode, batchMode, compareSymbols, batchSymbols, orderVersion)
                    },
                )
            }
        }
        // The list takes the remaining height below the fixed header column.
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            // onGloballyPositioned writes the list's top and bottom, in root pixels, into
            // viewportTop and viewportBottom on each layout, and the row lambda receives both.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned { onDragDelta(viewportTop, viewportBottom, it) }
                    .testTag("watchlist-list"),
                state = listState,
                contentPadding = PaddingValues(bottom = AppPageVerticalPadding),
            ) {
                // The panels come before the rows and carry fixed string keys.
                if (reorderMode.value) {
                    item(key = "watch-reorder-hint") { WatchlistToolbarPanel() }
                }
                if (compareMode.value) {
                    item(key = "watch-compare-panel") { CompareSelectionItem(cleanStocks, onOpenCompare, compareSymbols)(this) }
                }
                if (batchMode.value) {
                    item(key = "watch-batch-panel") {
                        BatchPanelItem(batchSymbols, showBatchTagDialog, showBatchAlertDialog, batchMode)(this)
                    }
                }
                when {
                    // At most one placeholder is added: a skeleton only while there are no stocks
                    // and the data is loading, the login guide when the list is empty otherwise,
                    // and the filter message when stocks exist but none are visible.
                    cleanStocks.isEmpty() && freshness == DataFreshness.Loading -> item(key = "watch-loading") {
                        LoadingSkeletonRows()
                    }
                    cleanStocks.isEmpty() -> item(key = "watch-empty") {
                        WatchlistEmptyLoginItem(emptyTitle, syncStatus, emptyMessage, onLogin, canUseWatchlist)
                    }
                    visibleStocks.isEmpty() -> item(key = "watch-empty-group") {
                        WatchlistEmptyFilterItem(filterPreference)
                    }
                }
                // Items are addressed by index. The key and content-type lambdas look up
                // visibleStocks at that index, so all three must read the same list.
                items(
                    count = visibleStocks.size,
                    key = WatchlistItemsKeyLambda({ _, stock -> watchStockItemKey(stock) }, visibleStocks),
                    contentType = WatchlistItemsTypeLambda(visibleStocks),
                ) { index ->
                    rowContent(this, index)
                }
            }
        }
    }

    // The dialogs sit outside the Column and show while their flags are true; the flags are handed
    // to BatchPanelItem above.
    if (showBatchTagDialog.value) {
        BatchTagDialog(
            tags = activeTags,
            onDismiss = { dismissTagDialog(showBatchTagDialog) },
            onSelect = { tag -> onTagSelected(onBatchTag, batchSymbols, showBatchTagDialog, batchMode, tag) },
        )
    }
    // count is the current number of batch picks at composition.
    if (showBatchAlertDialog.value) {
        BatchStockAlertDialog(
            count = batchSymbols.value.size,
            onDismiss = { dismissAlertDialog(showBatchAlertDialog) },
            onSave = { type, threshold, cooldown ->
                onAlertSelected(onBatchAlert, batchSymbols, showBatchAlertDialog, batchMode, type, threshold, cooldown)
            },
        )
    }
}

/** Reorder-mode hint above the rows. */
@Composable
private fun WatchlistToolbarPanel() {
    StatusBanner("自定义排序", "长按股票行 500 毫秒后拖动，抬手自动保存。", DataFreshness.Fresh)
}

/**
 * The market tabs (全球 / 沪深 / 美股 / 港股 / 其他), hidden while there are no stocks at all; a tap
 * hands the tab's market to onGroupNameConfirmed.
 */
@Composable
private fun WatchlistDragSortPanel(
    allStocks: List<WatchStock>,
    onGroupNameConfirmed: (String) -> Unit,
    selectedGroup: MutableState<String>,
) {
    // Returns early on an empty list, so an empty watchlist shows no tabs.
    if (allStocks.isEmpty()) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { screenTitleSemantics(this) }
            .testTag("watch-market-tabs"),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Every tab gets an equal share of the width through weight(1f). A tab is selected when
        // its market equals selectedGroup, and its test tag carries the market string.
        WatchlistMarketTabs.forEachIndexed { index, market ->
            StockTabButton(
                market,
                index,
                market == selectedGroup.value,
                { onGroupNameConfirmed(market) },
                Modifier.weight(1f).testTag("watch-market-tab-$market"),
            )
        }
    }
}

/**
 * Empty watchlist card: the title over the sync guide for the status in hint, and the account
 * button, labelled for a signed-in (showButton) or signed-out user.
 */
@Composable
private fun LazyItemScope.WatchlistEmptyCard(
    title: String,
    message: String,
    hint: String,
    actionLabel: () -> Unit,
    showButton: Boolean,
) = WatchlistEmptyLoginItem(title, hint, message, actionLabel, showButton)

/** No visible stock in the selected group; the state tells whether a filter is active. */
@Composable
private fun WatchlistEmptyGroupCard(emptyGroupState: MutableState<Boolean>) {
    EmptyBlock(
        if (emptyGroupState.value) "没有符合筛选条件的股票" else "这个分组暂无股票",
        if (emptyGroupState.value) {
            "可调整筛选条件，原自选清单不会改变。"
        } else {
            "可切换到全球自选，或回到雪球调整自选股分组。"
        },
    )
}

/**
 * One watchlist row: the plain row, or the draggable one while reorder mode is on. Picked rows
 * (batch or pinned) are drawn raised.
 */
@Composable
private fun WatchStockRow(
    index: Int,
    stock: WatchStock,
    lastFrameNanos: Long,
    visibleStocks: List<WatchStock>,
    onStockClick: (WatchStock) -> Unit,
    onStockLongClick: (WatchStock) -> Unit,
    allStocks: List<WatchStock>,
    headerHeightPx: Float,
    onMoveStock: (Int, Int) -> Unit,
    reorderState: MutableState<Boolean>,
    onSelectionChange: (WatchStock) -> Unit,
    pinnedStocks: List<WatchStock>,
    stockTags: Map<String, List<WatchlistTag>>,
    onTagChange: (WatchStock, WatchlistTag) -> Unit,
    onAlertChange: (WatchStock, String) -> Unit,
    onGroupChange: (WatchStock, String) -> Unit,
    selectedGroup: MutableState<String>,
    batchSymbols: MutableState<Set<String>>,
    editMode: MutableState<Boolean>,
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
) {
    val muted = TextMuted
    // The presentation is recomputed only when the stock or the muted colour changes.
    val presentation = remember(stock, muted) { watchStockPresentation(stock, muted) }
    val symbol = normalizeStockSymbol(stock.symbol)
    // A row counts as picked when it is in the batch set or in pinnedStocks, both compared by
    // normalized symbol.
    val highlighted = symbol in batchSymbols.value || pinnedStocks.any { normalizeStockSymbol(it.symbol) == symbol }
    // Outside reorder mode, a row tap calls onStockClick and the tag chip calls onStockLongClick.
    if (!reorderState.value) {
        StockRow(
            stock = stock,
            modifier = Modifier
                .semantics(mergeDescendants = false, properties = WatchlistRowPositionSemantics(index))
                .clickable { onStockClick(stock) },
            presentation = presentation,
            rounded = highlighted,
            onTagClick = { onStockLongClick(stock) },
        )
    } else {
        // In reorder mode, the row counts as moving when the pending group name equals its
        // normalized symbol. Auto-scroll and move-end are empty here, so only move start and move
        // reach the caller.
        DraggableStockRow(
            stock = stock,
            presentation = presentation,
            index = index,
            totalCount = visibleStocks.size,
            moving = pendingGroupNameState.value == symbol,
            onOpen = onStockClick,
            onTagClick = onStockLongClick,
            onMoveStart = { onSelectionChange(stock) },
            onMove = onMoveStock,
            onAutoScroll = {},
            onMoveEnd = {},
            highlighted = highlighted,
            showDragHandle = true,
        )
    }
}
