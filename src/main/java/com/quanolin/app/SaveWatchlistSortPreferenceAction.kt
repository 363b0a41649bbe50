/*
 * Saves one group's watchlist sort preference remotely, then writes the server's result into the
 * shared map state and local storage. Failures log a warning with group and field; cancellation is
 * rethrown.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException

internal suspend fun saveWatchlistSortPreferenceAction(
    client: ApiClient,
    group: String,
    preference: WatchlistSortPreference,
    watchlistSortPreferences: MutableState<Map<String, WatchlistSortPreference>>,
    clientLogTimes: MutableMap<String, Long>
) {

    runCatching {
        client.saveRemoteWatchlistSortPreference(preference, group)
    }.onSuccess { saved ->

        val current = watchlistSortPreferences.value

        val updated =
            if (current.isEmpty()) {
                mapOf(group to saved)
            } else {
                // Plus builds a new map, overwriting the group's old entry: {A:x} + (A to y)
                // yields {A:y}.
                current + (group to saved)
            }

        watchlistSortPreferences.value = updated

        // Local save happens only after the remote call succeeded.
        client.saveWatchlistSortPreference(group, saved)

    }.onFailure { error ->
        if (error is CancellationException) throw error

        reportClientIssue(
            clientLogTimes,
            client,
            "watchlist_sort_pref_save_failed",
            "watchlist",
            "自选排序偏好保存失败",
            "group=${group} field=${preference.field} message=${error.message.orEmpty()}",
            "warn"
        )
    }
}
