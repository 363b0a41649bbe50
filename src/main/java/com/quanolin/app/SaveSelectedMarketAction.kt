/*
 * Persists the chosen market group through UserPreferenceStore.saveSelectedMarket, passing it
 * unchanged.
 */
package com.quanolin.app

internal suspend fun saveSelectedMarketAction(store: UserPreferenceStore, group: String) {
    store.saveSelectedMarket(group)
}
