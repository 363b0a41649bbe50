/*
 * Handles pinch and drag on the chart. Each transform event from detectTransformGestures goes to
 * applyChartGesture, which updates the shared zoom, pan and crosshair states in place.
 */
package com.quanolin.app

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class GesturePointerHandler(
    /*captured*/ private val drawablePoints: List<StockChartPoint>,
    /*captured*/ private val kLineZoom: MutableFloatState,
    /*captured*/ private val kLinePanPx: MutableFloatState,
    /*captured*/ private val crosshairIndex: MutableIntState
) : PointerInputEventHandler {
    override suspend operator fun PointerInputScope.invoke() {
        detectTransformGestures { _, gestureChange, zoomFactor, _ ->
            applyChartGesture(drawablePoints, kLineZoom, kLinePanPx, crosshairIndex, zoomFactor, gestureChange)
        }
    }

    companion object {
        fun applyChartGesture(drawablePoints: List<StockChartPoint>, kLineZoom: MutableFloatState, kLinePanPx: MutableFloatState, crosshairIndex: MutableIntState, zoomFactor: Float, gestureChange: Offset) {
            // Zoom builds up by multiplying and is clamped to 0.45..2.8, so 2.5 × 1.2 = 3.0 is
            // stored as 2.8.
            kLineZoom.floatValue = (kLineZoom.floatValue * zoomFactor).coerceIn(0.45f, 2.8f)
            // Only horizontal drag builds up pan, capped at 8 px per drawable point: 100 points
            // allow at most 800 px, and an empty list holds pan at 0.
            kLinePanPx.floatValue = (kLinePanPx.floatValue + gestureChange.x).coerceIn(0f, drawablePoints.size * 8f)
            // Every zoom or pan event sets crosshairIndex to -1, so a tapped selection does not
            // outlast a gesture.
            crosshairIndex.intValue = -1
        }
    }
}
