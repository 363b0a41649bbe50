/*
 * Renders one cooldown option's label, in BrandPrimary only while the shared cooldownMinutes state
 * equals this option's minutes, otherwise in TextMuted.
 */
package com.quanolin.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class StockAlertCooldownButton(
    private val label: String,
    private val minutes: Int,
    private val cooldownMinutes: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        val color = if (cooldownMinutes.intValue == minutes) BrandPrimary else TextMuted
        Text(label, color = color, style = MaterialTheme.typography.labelSmall)
    }
}
