/*
 * Builds the body of the stock alert dialog from hoisted state: an optional warning, a scrollable
 * row of alert types, a threshold field, four cooldown choices and the saved alerts with delete
 * buttons. Clicks only write into the shared holders selectedType, thresholdText and
 * cooldownMinutes. Because composition reads those holders, the buttons and field recompose when
 * they change. StockAlertSaveHandler saves from the same holders, deletion goes straight to
 * onDelete, and stockAlertLabel formats each saved alert's line.
 */
package com.quanolin.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * Each entry in types pairs an alert type key with its display label, and the key is the value
 * written into selectedType.
 */
internal class StockAlertDialogContent(
    private val operationMessage: String,
    private val alerts: List<StockAlert>,
    private val types: List<Pair<String, String>>,
    private val selectedType: MutableState<String>,
    private val thresholdText: MutableState<String>,
    private val cooldownMinutes: MutableIntState,
    private val onDelete: (StockAlert) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // isNotBlank skips both empty and whitespace-only messages, so no warning block
            // appears for them.
            if (operationMessage.isNotBlank()) {
                DataWarningBlock("操作未完成", operationMessage)
            }
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                types.forEach { (type, label) ->
                    val onClick = remember(type) { { selectedType.value = type } }
                    TextButton(onClick = onClick) {
                        StockAlertTypeButton(label, type, selectedType)()
                    }
                }
            }
            // The data_unavailable type takes no threshold, so the field is hidden, but any text
            // already typed stays in thresholdText.
            if (selectedType.value != "data_unavailable") {
                val value = thresholdText.value
                // 只保留数字、小数点和负号，最多 12 个字符
                val onChange = remember<(String) -> Unit> {
                    { text -> thresholdText.value = text.filter { it.isDigit() || it == '.' || it == '-' }.take(12) }
                }
                OutlinedTextField(
                    value = value,
                    onValueChange = onChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { StockAlertTypeLabel(selectedType)() },
                    singleLine = true,
                )
            }
            Text("通知冷却", color = TextMuted, style = MaterialTheme.typography.labelMedium)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The values are minutes, and 60 and 240 are labelled as hours.
                listOf(15 to "15分", 30 to "30分", 60 to "1小时", 240 to "4小时").forEach { (minutes, label) ->
                    val colors = ButtonDefaults.textButtonColors(
                        containerColor = if (cooldownMinutes.intValue == minutes) {
                            BrandPrimary.copy(alpha = 0.12f)
                        } else {
                            Color.Transparent
                        },
                    )
                    val onClick = remember(minutes) { { cooldownMinutes.intValue = minutes } }
                    TextButton(
                        onClick = onClick,
                        modifier = Modifier.weight(1f),
                        colors = colors,
                    ) {
                        StockAlertCooldownButton(label, minutes, cooldownMinutes)()
                    }
                }
            }
            // Rows follow the order of alerts, and an empty list renders no rows.
            alerts.forEach { alert ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stockAlertLabel(alert),
                        modifier = Modifier.weight(1f),
                        color = TextPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Keying on both onDelete and alert makes the remembered lambda call the
                    // current callback with this row's alert.
                    TextButton(onClick = remember(onDelete, alert) { { onDelete(alert) } }) {
                        Text("删除")
                    }
                }
            }
        }
    }
}

/**
 * One line per saved alert: its condition, threshold and notification cooldown.
 */
internal fun stockAlertLabel(alert: StockAlert): String {
    // Locale.ROOT keeps a dot as the decimal separator on any device locale. For example, 5.0
    // becomes "5.00".
    val threshold = String.format(Locale.ROOT, "%.2f", alert.thresholdValue)
    val condition = when (alert.alertType) {
        "percent_above" -> "涨幅达到 $threshold%"
        "percent_below" -> "跌幅达到 $threshold%"
        "price_above" -> "价格高于 $threshold"
        "price_below" -> "价格低于 $threshold"
        "data_unavailable" -> "行情不可用"
        else -> "${alert.alertType} $threshold"
    }
    // Example: percent_above with threshold 5.0 and cooldown 30 gives "涨幅达到 5.00% · 冷却30分".
    return "$condition · 冷却${alert.cooldownMinutes}分"
}
