/*
 * Renders the notification-permission card. It shows a status row whose dot follows the
 * permissionGranted snapshot, a request button that exists only on Android 13 and later, and a
 * system-settings button that is always shown. The caller owns the launcher's result handling and
 * the settings action, so this class only triggers them. The dot changes only when the parent
 * passes a new permissionGranted value.
 */
package com.quanolin.app

import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class PermissionCardContent(private val notificationLauncher: ManagedActivityResultLauncher<String, Boolean>, private val onOpenSystemSettings: () -> Unit, private val permissionGranted: Boolean) {
   @Composable
   fun invoke(cardScope: ColumnScope) {
      Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
         // The weight makes the text column take the row's free width, so the StatusDot sits at
         // the far right.
         Column(modifier = Modifier.weight(1.0F), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("系统通知权限", color = TextPrimary, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.titleSmall)
            Text("需要允许后才能收到调仓推送", color = TextMuted, style = MaterialTheme.typography.bodySmall)
         }
         StatusDot(permissionGranted)
      }
      Spacer(modifier = Modifier.height(6.dp))
      // The runtime permission request only exists on Android 13 and later.
      if (Build.VERSION.SDK_INT >= 33) {
         // The launcher takes the permission name and returns a Boolean grant result to a callback
         // that the caller registered. Updating permissionGranted is up to that caller.
         Button(
            onClick = { notificationLauncher.launch("android.permission.POST_NOTIFICATIONS") },
            modifier = Modifier.fillMaxWidth().testTag("notification-permission-request"),
            colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
         ) {
            Text("允许通知")
         }
      }
      // This button is shown on every version, so below Android 13 it is the only way to enable
      // notifications.
      OutlinedButton(onClick = onOpenSystemSettings, modifier = Modifier.fillMaxWidth().testTag("notification-open-settings")) {
         Text("打开系统设置")
      }
   }
}
