/*
 * Saves one group's watchlist sort preference on the server and returns the stored preference. Any
 * value that the response omits or that cannot be parsed falls back to the value that was sent.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

import org.json.JSONObject

internal suspend fun ApiClient.saveRemoteWatchlistSortPreference(
    preference: WatchlistSortPreference,
    group: String
): WatchlistSortPreference {
    val body = JSONObject()
        .put("field", preference.field.name)
        .put("ascending", preference.ascending)
        .toString()
    // Encoding the group keeps spaces and slashes from breaking the path, so "A B" becomes "A+B".
    val encodedGroup = URLEncoder.encode(group, Charsets.UTF_8.name())
    val json = org.json.JSONObject(
        withContext(Dispatchers.IO) { request("PUT", "/api/watchlist/sort-preferences/$encodedGroup", body) }
    )
    return WatchlistSortPreference(
        field = runCatching {
            // An unknown field name makes valueOf throw, and runCatching then keeps the field that
            // was sent.
            WatchlistSortField.valueOf(json.optString("field", preference.field.name))
        }.getOrDefault(preference.field),
        ascending = json.optBoolean("ascending", preference.ascending)
    )
}
