/*
 * Holds one labelled numeric value and the Compose Color for drawing it.
 */
package com.quanolin.app

import androidx.compose.ui.graphics.Color

data class ChartMovingAverageIndicator(
    val label: String,
    val value: Double,
    val color: Color
)
