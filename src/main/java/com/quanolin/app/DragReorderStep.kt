/*
 * Pairs the list index a dragged item should move to with the vertical drag distance still left
 * over.
 */
package com.quanolin.app

data class DragReorderStep(
    val targetIndex: Int,
    val remainingDragY: Float,
)
