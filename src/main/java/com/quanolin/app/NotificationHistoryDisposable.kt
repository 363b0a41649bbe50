/*
 * Effect result that unregisters a history change listener from the store when disposed, ending
 * the updates observe delivers.
 */
package com.quanolin.app

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

internal class NotificationHistoryDisposable(
    private val historyStore: NotificationHistoryStore,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        historyStore.stopObserving(listener)
    }
}
