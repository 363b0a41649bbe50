/*
 * Declares the DataStore used for user preferences and the string key for the selected market.
 */
@file:JvmName("UserPreferenceStoreKt")

package com.quanolin.app

import android.content.Context
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private const val LEGACY_PREFERENCES = "quanolin"
private const val SELECTED_MARKET_LEGACY_KEY = "watchlist_selected_market"
internal val selectedMarketKey = stringPreferencesKey(SELECTED_MARKET_LEGACY_KEY)

/**
 * The delegate gives one DataStore per process for this file. On first access, it migrates
 * watchlist_selected_market from the legacy SharedPreferences file under the same key name,
 * running its work on an IO scope with a SupervisorJob.
 */
internal val Context.userPreferences by preferencesDataStore(
    name = LEGACY_PREFERENCES,
    scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    produceMigrations = { context ->
        listOf(SharedPreferencesMigration(context, LEGACY_PREFERENCES, setOf(SELECTED_MARKET_LEGACY_KEY)))
    },
)
