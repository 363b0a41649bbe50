/*
 * Holds one labelled header metric value with its display color.
 */
package com.quanolin.app

import androidx.compose.ui.graphics.Color

data class StockHeaderMetricSpec(
    val label: String,
    val value: String,
    val color: Color,
)
