/*
 * Turns each drag position into an auto-scroll direction by calling dragAutoScrollDirection with
 * the viewport's top and bottom in root coordinates and the edge width, then stores the result in
 * autoScrollDirection.
 */
package com.quanolin.app

import androidx.compose.runtime.FloatState
import androidx.compose.runtime.MutableIntState

internal class WatchlistAutoScrollCallback(
    private val autoScrollEdgePx: Float,
    private val viewportTopInRoot: FloatState,
    private val viewportBottomInRoot: FloatState,
    private val autoScrollDirection: MutableIntState
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        // Both viewport states are read on every call, so a viewport that has moved is used
        // without rebuilding the callback.
        autoScrollDirection.value = dragAutoScrollDirection(
            value,
            viewportTopInRoot.value,
            viewportBottomInRoot.value,
            autoScrollEdgePx
        )
    }
}
