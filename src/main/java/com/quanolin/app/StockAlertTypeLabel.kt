/*
 * Labels the threshold field with percent wording whenever the selected type key contains
 * "percent", and with price wording otherwise.
 */
package com.quanolin.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StockAlertTypeLabel(
    private val selectedType: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Text(if (selectedType.value.contains("percent")) "涨跌幅（%）" else "价格")
    }
}
