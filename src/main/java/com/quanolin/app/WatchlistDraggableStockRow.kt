package com.quanolin.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt

/**
 * Watchlist row in reorder mode. A long press starts dragging (DragModifierPointerHandler): the
 * row follows the leftover drag distance, onMove reports each slot crossed, onAutoScroll gets the
 * pointer's y in root, and onMoveEnd runs however the gesture ends. The row's root top and its
 * height, the slot size, are measured on every layout.
 */
@Composable
fun DraggableStockRow(
    stock: WatchStock,
    presentation: WatchStockPresentation,
    index: Int,
    totalCount: Int,
    moving: Boolean,
    onOpen: (WatchStock) -> Unit,
    onTagClick: (WatchStock) -> Unit,
    onMoveStart: (Int) -> Unit,
    onMove: (Int, Int) -> Unit,
    onAutoScroll: (Float) -> Unit,
    onMoveEnd: () -> Unit,
    highlighted: Boolean,
    showDragHandle: Boolean,
) {
    val haptic = LocalHapticFeedback.current
    val dragging = remember { mutableStateOf(false) }
    val dragIndex = remember { mutableIntStateOf(index) }
    val dragRemainderY = remember { mutableFloatStateOf(0f) }
    val currentIndex = rememberUpdatedState(index)
    val currentTotalCount = rememberUpdatedState(totalCount)
    val currentOnMoveStart = rememberUpdatedState(onMoveStart)
    val currentOnAutoScroll = rememberUpdatedState(onAutoScroll)
    val currentOnMove = rememberUpdatedState(onMove)
    val currentOnMoveEnd = rememberUpdatedState(onMoveEnd)
    val rowTopInRoot = remember { floatArrayOf(0f) }
    val rowStepPx = remember { floatArrayOf(0f) }
    // Keyed on the symbol, so the running gesture survives index changes while the row moves.
    val dragHandler = remember(stock.symbol) {
        DragModifierPointerHandler(
            haptic,
            dragging,
            currentIndex,
            dragIndex,
            dragRemainderY,
            currentOnMoveStart,
            rowTopInRoot,
            rowStepPx,
            currentOnAutoScroll,
            currentTotalCount,
            currentOnMove,
            currentOnMoveEnd,
        )
    }
    val positionSemantics = remember(index) { WatchlistRowPositionSemantics(index) }
    val lifted = dragging.value || moving
    StockRow(
        stock = stock,
        modifier = Modifier
            .zIndex(if (lifted) 2f else 0f)
            .offset { IntOffset(0, if (dragging.value) dragRemainderY.floatValue.roundToInt() else 0) }
            .onGloballyPositioned { coordinates ->
                rowTopInRoot[0] = coordinates.positionInRoot().y
                rowStepPx[0] = coordinates.size.height.toFloat()
            }
            .semantics(mergeDescendants = false, properties = positionSemantics)
            .pointerInput(stock.symbol, dragHandler)
            .clickable { onOpen(stock) },
        presentation = presentation,
        rounded = lifted || highlighted,
        onTagClick = { onTagClick(stock) },
        compact = showDragHandle,
    )
}
