/*
 * Wraps the permission card content in a CardBlock as one lazy-list item, forwarding the launcher,
 * the settings callback and the current grant flag unchanged.
 */
package com.quanolin.app

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PermissionCardItem(private val notificationLauncher: ManagedActivityResultLauncher<String, Boolean>, private val onOpenSystemSettings: () -> Unit, private val permissionGranted: Boolean) {
   @Composable
   fun invoke(scope: LazyItemScope) {
      CardBlock {
         PermissionCardContent(notificationLauncher, onOpenSystemSettings, permissionGranted).invoke(this)
      }
   }
}
