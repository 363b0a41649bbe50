/*
 * Renders the confirm button of a batch stock alert dialog and sends the selected alert type code,
 * threshold and cooldown to onSave when clicked. The button is enabled only when a positive
 * threshold and a cooldown are present. saveAlert repeats the same checks, so a click never
 * reaches onSave with missing or non-positive values.
 */
package com.quanolin.app

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class BatchStockAlertDialogConfirm(
    private val threshold: Double?,
    private val cooldown: Int?,
    private val onSave: (String, Double, Int) -> Unit,
    private val alertType: MutableState<String>,
    private val selectedCount: Int,
) {
    /**
     * Returns silently if either value is null; cooldown has no lower bound here, so 0 is passed
     * through to onSave.
     */
    fun saveAlert(threshold: Double?, cooldown: Int?, onSave: (String, Double, Int) -> Unit, alertType: MutableState<String>) {
        val th  = threshold ?: return
        val cd  = cooldown  ?: return
        // Written as a negation, so NaN, for which th > 0 is false, is rejected along with 0 and
        // negatives; e.g. 0.0 returns without saving.
        if (!(th > 0)) return
        onSave(alertType.value, th, cd)
    }

    @Composable
    operator fun invoke() {
        val threshold = threshold
        val cooldown = cooldown
        val onSave = onSave
        val alertType = alertType
        val selectedCount = selectedCount
        // Mirrors the checks in saveAlert, so the button is disabled exactly when a click would
        // save nothing.
        val canSave  = threshold != null && threshold > 0 && cooldown != null
        Button(
            onClick = { saveAlert(threshold, cooldown, onSave, alertType) },
            enabled = canSave,
            colors  = ButtonDefaults.buttonColors(containerColor = BrandPrimary)
        ) {
            Text("创建 $selectedCount 条")
        }
    }
}
