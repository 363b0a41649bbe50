/*
 * Renders the input part of a batch stock alert dialog: a note with the selected count, a two-way
 * selector for the alert condition, and text fields for the percentage threshold and the cooldown
 * in minutes. Every control writes straight into the MutableState objects passed in, so their
 * owner reads the chosen type code and the raw texts. Nothing here parses or validates the input
 * beyond filtering characters.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * All three states are read during composition, so changing any of them recomposes the parts that
 * read it.
 */
class BatchStockAlertDialogFields(
    private val selectedCount: Int,
    private val alertType: MutableState<String>,
    private val thresholdText: MutableState<String>,
    private val cooldownText: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        val selectedCount = selectedCount
        val alertType = alertType
        val thresholdText = thresholdText
        val cooldownText = cooldownText
        // The threshold field keeps only digits and dots and cuts the text to 8 characters, so
        // "12.5%" becomes "12.5". The cooldown field keeps only digits, at most 4 of them, which
        // caps it at 9999 minutes.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text  = "将为已选 $selectedCount 只股票分别创建提醒。",
                color = TextMuted,
                style = MaterialTheme.typography.bodySmall,
            )

            // ── 条件类型选择（横向 Tab）────────────────────────
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // alertType stores the code on the left, not the label shown, so consumers compare
                // against "percent_above" or "percent_below".
                listOf(
                    "percent_above" to "涨幅达到",
                    "percent_below" to "跌幅达到",
                ).forEach { (code, label) ->
                    val selected = alertType.value == code
                    // Each button has weight 1f, so the two halves of the row have equal width.
                    // Only the button whose code matches alertType gets the selected surface
                    // color, and clicking it again just writes the same code.
                    TextButton(
                        onClick  = { alertType.value = code },
                        modifier = Modifier.weight(1f),
                        colors   = ButtonDefaults.textButtonColors(
                            containerColor = if (selected) BlueSurfaceSelected else Color.Transparent,
                        ),
                    ) {
                        // The label stays BrandPrimary in both states; only the container color
                        // marks the selection.
                        Text(
                            text     = label,
                            color    = BrandPrimary,
                        )
                    }
                }
            }

            // ── 阈值输入 ────────────────────────────────────────
            QuanoLinInputField(
                value           = thresholdText.value,
                onValueChange   = { v -> thresholdText.value = v.filter { it.isDigit() || it == '.' }.take(8) },
                label           = "涨跌幅（%）",
                modifier        = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )

            // ── 冷却时间 ────────────────────────────────────────
            QuanoLinInputField(
                value           = cooldownText.value,
                onValueChange   = { v -> cooldownText.value = v.filter { it.isDigit() }.take(4) },
                label           = "提醒冷却（分钟）",
                modifier        = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )

        }
    }
}
