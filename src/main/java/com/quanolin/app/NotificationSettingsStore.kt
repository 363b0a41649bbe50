/*
 * Reads and writes the three notification toggles in a private preferences file opened lazily on
 * first access. load falls back to the same defaults as NotificationSettings, and save writes all
 * three values in one edit.
 */
package com.quanolin.app

import android.content.Context
import androidx.core.content.edit

class NotificationSettingsStore(context: Context) {
    private val appContext = context.applicationContext
    private val prefs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        appContext.getSharedPreferences("quanolin_notifications", Context.MODE_PRIVATE)
    }

    fun load(): NotificationSettings = NotificationSettings(
        rebalanceEnabled = prefs.getBoolean(KEY_REBALANCE, true),
        credentialEnabled = prefs.getBoolean(KEY_CREDENTIAL, true),
        systemEnabled = prefs.getBoolean(KEY_SYSTEM, false)
    )

    fun save(settings: NotificationSettings) {
        // One edit batch, so the three toggles are stored together.
        prefs.edit {
            putBoolean(KEY_REBALANCE, settings.rebalanceEnabled)
            putBoolean(KEY_CREDENTIAL, settings.credentialEnabled)
            putBoolean(KEY_SYSTEM, settings.systemEnabled)
        }
    }

    private companion object {
        private const val KEY_REBALANCE = "rebalance"
        private const val KEY_CREDENTIAL = "credential"
        private const val KEY_SYSTEM = "system"
    }
}
