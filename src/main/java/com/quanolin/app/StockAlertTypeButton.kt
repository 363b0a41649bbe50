/*
 * Shows one alert type's label in BrandPrimary while selectedType holds this type's key, and in
 * TextMuted otherwise.
 */
package com.quanolin.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StockAlertTypeButton(
    private val label: String,
    private val type: String,
    private val selectedType: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        val color = if (selectedType.value == type) BrandPrimary else TextMuted
        Text(label, color = color)
    }
}
