/*
 * Composes the system-status toggle row from the current settings and reports each change to the
 * caller as an updated settings copy.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Lazy list item holding the toggle for system status notifications.
 */
internal class NotificationSystemItem(
    private val settings: NotificationSettings,
    private val onSettingsChanged: (NotificationSettings) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val systemEnabled = settings.systemEnabled
        // Recreated only when the callback or settings change, so each toggle copies the latest
        // settings and alters only systemEnabled, leaving the other toggles as they were.
        val callback = remember(onSettingsChanged, settings) {
            { value: Boolean -> onSystemEnabledChanged(onSettingsChanged, settings, value) }
        }
        NotificationTypeRow(title = "系统运行状态", description = "服务启动、监控恢复等低频状态提醒。", checked = systemEnabled, onCheckedChange = callback)
    }

    companion object {
        private fun onSystemEnabledChanged(onSettingsChanged: (NotificationSettings) -> Unit, settings: NotificationSettings, value: Boolean) {
            onSettingsChanged(settings.copy(systemEnabled = value))
        }
    }
}
