/*
 * Adapts dragModifierGesture to the PointerInputEventHandler interface. The constructor captures
 * the row's shared states, arrays and callbacks, and each time pointer input starts, invoke runs
 * the gesture with its own scope.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * The State fields are read through .value inside the gesture, so newer callbacks or counts reach
 * a running gesture without a new handler.
 */
internal class DragModifierPointerHandler(
    private val haptic: HapticFeedback,
    private val dragging: MutableState<Boolean>,
    private val currentIndex: State<Int>,
    private val dragIndex: MutableIntState,
    private val dragRemainderY: MutableFloatState,
    private val currentOnMoveStart: State<(Int) -> Unit>,
    private val rowTopInRoot: FloatArray,
    private val rowStepPx: FloatArray,
    private val currentOnAutoScroll: State<(Float) -> Unit>,
    private val currentTotalCount: State<Int>,
    private val currentOnMove: State<(Int, Int) -> Unit>,
    private val currentOnMoveEnd: State<() -> Unit>,
) : PointerInputEventHandler {
    /**
     * The PointerInputScope receiver is passed on as scope, because dragModifierGesture takes it
     * as an argument rather than as a receiver.
     */
    override suspend fun PointerInputScope.invoke() {
        dragModifierGesture(
            haptic = haptic,
            dragging = dragging,
            currentIndex = currentIndex,
            dragIndex = dragIndex,
            dragRemainderY = dragRemainderY,
            currentOnMoveStart = currentOnMoveStart,
            rowTopInRoot = rowTopInRoot,
            rowStepPx = rowStepPx,
            currentOnAutoScroll = currentOnAutoScroll,
            currentTotalCount = currentTotalCount,
            currentOnMove = currentOnMove,
            currentOnMoveEnd = currentOnMoveEnd,
            scope = this,
        )
    }
}
