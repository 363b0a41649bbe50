/*
 * Keeps the selected market in two places: DataStore, which is read through a suspend call, and a
 * SharedPreferences snapshot that can be read without suspending. saveSelectedMarket writes both,
 * and a blank value becomes "沪深" on read and on write.
 */
package com.quanolin.app

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

/** User settings backed by Preferences DataStore. */
internal class UserPreferenceStore(context: Context) {
    private val dataStore = context.applicationContext.userPreferences
    private val startupSnapshot = context.applicationContext
        .getSharedPreferences("quanolin_startup_snapshot", Context.MODE_PRIVATE)

    /**
     * first() reads the current stored preferences once rather than observing later changes.
     */
    suspend fun selectedMarket(): String = dataStore.data.first()[selectedMarketKey]
        .orEmpty()
        .ifBlank { "沪深" }

    /** Reads the selected market synchronously from the SharedPreferences snapshot. */
    fun selectedMarketSnapshot(): String = startupSnapshot
        .getString("watchlist_selected_market", null)
        .orEmpty()
        .ifBlank { "沪深" }

    suspend fun saveSelectedMarket(market: String) {
        val normalized = market.ifBlank { "沪深" }
        // The snapshot is written before the suspending DataStore edit, so synchronous readers see
        // the new market first.
        startupSnapshot.edit().putString("watchlist_selected_market", normalized).apply()
        dataStore.edit { it[selectedMarketKey] = normalized }
    }
}
