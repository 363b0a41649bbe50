/*
 * Shows the rebalance-alert switch as a lazy-list item. Toggling it sends the callback a copy of
 * the constructor's settings in which only rebalanceEnabled has changed, and the caller applies
 * and stores it.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RebalanceToggleItem(private val settings: NotificationSettings, private val onSettingsChanged: (NotificationSettings) -> Unit) {
   @Composable
   fun invoke(scope: LazyItemScope) {
      val rebalanceEnabled: Boolean = this.settings.rebalanceEnabled
      NotificationTypeRow(
         "组合调仓提醒",
         "组合发生买入、卖出或权重调整时提醒。",
         rebalanceEnabled,
         { enabled -> onSettingsChanged(settings.copy(rebalanceEnabled = enabled)) },
      )
   }
}
