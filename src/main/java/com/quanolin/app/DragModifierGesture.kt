/*
 * Runs the long-press-then-drag reorder gesture for one row. After the long press it sets the
 * shared drag state. On each pointer move it passes the accumulated vertical offset to
 * dragReorderStep and reports index changes through onMove. The states and one-element arrays are
 * shared with the caller, and the finally block resets them however the gesture ends.
 */
package com.quanolin.app

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange

// A long press starts the drag; each move reports the pointer's y for auto-scroll and reorders by row steps.
internal suspend fun dragModifierGesture(
    haptic: HapticFeedback,
    dragging: MutableState<Boolean>,
    currentIndex: State<Int>,
    dragIndex: MutableIntState,
    dragRemainderY: MutableFloatState,
    currentOnMoveStart: State<(Int) -> Unit>,
    rowTopInRoot: FloatArray,
    rowStepPx: FloatArray,
    currentOnAutoScroll: State<(Float) -> Unit>,
    currentTotalCount: State<Int>,
    currentOnMove: State<(Int, Int) -> Unit>,
    currentOnMoveEnd: State<() -> Unit>,
    scope: PointerInputScope,
) {
    scope.awaitEachGesture {
        // requireUnconsumed = false lets a down that a child already consumed still start
        // tracking.
        val down = awaitFirstDown(requireUnconsumed = false)
        val pointerId = down.id
        // A lift or cancel before the long-press timeout gives null, so the gesture restarts
        // without touching any drag state.
        val longPress = awaitLongPressOrCancellation(pointerId) ?: return@awaitEachGesture
        try {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            dragging.value = true
            dragIndex.value = currentIndex.value
            dragRemainderY.value = 0f
            currentOnMoveStart.value.invoke(currentIndex.value)

            drag(longPress.id) { change ->
                val delta = change.positionChange()
                change.consume()
                // rowTopInRoot[0] is read at every event, so later writes into the array are seen;
                // it offsets the local y before auto-scroll gets it.
                currentOnAutoScroll.value.invoke(change.position.y + rowTopInRoot[0])
                // Deltas add up across events; for example, moves of 30 and 40 px give 70 before
                // dragReorderStep sees the total.
                dragRemainderY.value += delta.y
                val from = dragIndex.value
                val step = dragReorderStep(
                    from,
                    dragRemainderY.value,
                    rowStepPx[0],
                    currentTotalCount.value,
                )
                // The offset is replaced by the leftover from dragReorderStep, so only what it did
                // not use carries into the next event.
                dragRemainderY.value = step.remainingDragY
                if (step.targetIndex != from) {
                    dragIndex.value = step.targetIndex
                    currentOnMove.value.invoke(from, step.targetIndex)
                }
            }
        } finally {
            // This runs on lift and also on coroutine cancellation, so the drag state is reset
            // either way; NaN is sent to auto-scroll as the end-of-drag value.
            dragging.value = false
            dragRemainderY.value = 0f
            currentOnAutoScroll.value.invoke(Float.NaN)
            currentOnMoveEnd.value.invoke()
        }
    }
}
