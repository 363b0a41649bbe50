/*
 * Bundles preformatted texts and a Compose badge color for display.
 */
package com.quanolin.app

import androidx.compose.ui.graphics.Color

data class WatchStockPresentation(
    val priceText: String,
    val percentText: String,
    val marketBadgeText: String,
    val marketBadgeColor: Color,
    val tagLabel: String
)
