/*
 * Shows the credential-alert switch as a lazy-list item. Toggling it sends the callback a copy of
 * the settings in which only credentialEnabled has changed, and the caller handles persistence.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class CredentialToggleItem(private val settings: NotificationSettings, private val onSettingsChanged: (NotificationSettings) -> Unit) {
   @Composable
   fun invoke(scope: LazyItemScope) {
      val credentialEnabled: Boolean = this.settings.credentialEnabled
      NotificationTypeRow(
         "雪球凭证异常",
         "Cookie 失效、登录状态过期或雪球限流时提醒。",
         credentialEnabled,
         { enabled -> onSettingsChanged(settings.copy(credentialEnabled = enabled)) },
      )
   }
}
