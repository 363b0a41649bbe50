/*
 * Supplies the dialog's save button. It reads the same state holders the dialog content edits and
 * hands the parsed values to onSave.
 */
package com.quanolin.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * 提醒对话框的保存按钮。
 * 校验阈值后回调保存，并清空阈值输入；"data_unavailable" 类型不需要阈值，按 0 保存。
 **/
internal class StockAlertSaveHandler(
    private val onSave: (String, Double, Int) -> Unit,
    private val selectedType: MutableState<String>,
    private val thresholdText: MutableState<String>,
    private val cooldownMinutes: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        // The lambda reads the holders at click time, so keying only on onSave is enough.
        val onClick = remember(onSave) {
            save@{
                var value = 0.0
                if (selectedType.value != "data_unavailable") {
                    // Text that does not parse, such as "" or "-", returns without saving or
                    // clearing, so the input stays. "5" becomes 5.0.
                    value = thresholdText.value.toDoubleOrNull() ?: return@save
                }
                onSave(selectedType.value, value, cooldownMinutes.intValue)
                // The field is cleared only after onSave returns, and the selected type and
                // cooldown are kept.
                thresholdText.value = ""
            }
        }
        TextButton(onClick = onClick) {
            Text("保存")
        }
    }
}
