/*
 * Turns taps and long presses on the chart into a crosshair selection by writing the nearest
 * point's index into the shared crosshairIndex state.
 */
package com.quanolin.app

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class CrosshairPointerHandler(
    /*captured*/ private val period: String,
    /*captured*/ private val visiblePoints: List<StockChartPoint>,
    /*captured*/ private val symbol: String,
    /*captured*/ private val crosshairIndex: MutableIntState
) : PointerInputEventHandler {
    // Long press and tap both move the crosshair to the point nearest the touched x position.
    override suspend operator fun PointerInputScope.invoke() {
        // The touch x becomes a fraction of the width: x=150 on a 300 px area gives 0.5.
        // coerceAtLeast(1) stops a zero width from causing a divide by zero, and coerceIn clamps
        // touches outside the area to 0..1.
        detectTapGestures(onLongPress = { pressPosition ->
            crosshairIndex.intValue = chartNearestPointIndex(period, visiblePoints, (pressPosition.x / size.width.coerceAtLeast(1)).coerceIn(0f, 1f), symbol)
        }, onTap = { tapPosition ->
            crosshairIndex.intValue = chartNearestPointIndex(period, visiblePoints, (tapPosition.x / size.width.coerceAtLeast(1)).coerceIn(0f, 1f), symbol)
        })
    }
}
