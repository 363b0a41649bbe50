/*
 * Renders the body of the background-monitoring card. A status row takes its text, colour and dot
 * from the shared backgroundProtected flag, and a button sends the user to the system
 * battery-optimization settings. The class only reads the flag, so whoever holds the MutableState
 * must update it. Reading .value inside the composable makes the card recompose when that state
 * changes.
 */
package com.quanolin.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class BatteryCardContent(private val context: Context, private val backgroundProtected: MutableState<Boolean>) {
   @Composable
   fun invoke(cardScope: ColumnScope) {
      Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
         // The weight makes the text column fill the space left in the row, which keeps the
         // StatusDot pinned to the right edge.
         Column(modifier = Modifier.weight(1.0F), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text("后台组合监控", color = TextPrimary, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.titleSmall)
            // A true flag shows the muted confirmation line, and a false flag shows the warning
            // text in amber.
            Text(
               if (backgroundProtected.value) "电池优化已放行，可在交易时段持续检查。" else "请将雪屋设为不受限制，避免息屏后暂停。",
               color = if (backgroundProtected.value) TextMuted else WarningAmber,
               style = MaterialTheme.typography.bodySmall,
            )
         }
         StatusDot(backgroundProtected.value)
      }
      OutlinedButton(onClick = { openBatteryOptimizationSettings() }, modifier = Modifier.fillMaxWidth().testTag("notification-battery-settings")) {
         Text("打开电池优化设置")
      }
   }

   // Falls back to the app's details page when the battery optimization list can't be opened.
   private fun openBatteryOptimizationSettings() {
      // runCatching catches any exception that startActivity throws, such as when no activity
      // handles this action, so the click does not crash the app.
      val result = runCatching {
         context.startActivity(Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))
      }

      if (result.exceptionOrNull() != null) {
         // A failure in this second attempt is also caught and dropped, so if both screens fail to
         // open, the click does nothing visible.
         runCatching {
            // The "package:" URI names this app, so the details screen opens for it rather than a
            // generic list.
            context.startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.packageName)))
         }
      }
   }
}
