/*
 * Saves a watchlist filter remotely; on success copies the server's returned value into UI state
 * and the client's local store, reports success, then navigates back. On failure it reports the
 * error to the caller and logs a client issue, rethrowing cancellation so it still propagates.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CancellationException

internal suspend fun saveWatchlistFilterPreferenceAction(
    client: ApiClient,
    preference: WatchlistFilterPreference,
    onResult: (Result<Unit>) -> Unit,
    watchlistFilterPreferenceState: MutableState<WatchlistFilterPreference>,
    navController: NavHostController,
    screen: Screen,
    profileState: MutableState<XueqiuProfile?>,
    startScreen: Screen,
    clientLogTimes: MutableMap<String, Long>
) {

    runCatching {
        client.saveRemoteWatchlistFilterPreference(preference)
    }.onSuccess { saved ->

        watchlistFilterPreferenceState.value = saved

        // Stores the server-returned value, so the local copy matches what the backend accepted.
        client.saveWatchlistFilterPreference(saved)

        onResult(Result.success(Unit))

        goBack(
            navController,
            screen,
            profileState,
            startScreen
        )

    }.onFailure { error ->
        if (error is CancellationException) throw error

        onResult(Result.failure(error))

        reportClientIssue(
            clientLogTimes,
            client,
            "watchlist_filter_save_failed",
            "watchlist",
            "自选筛选条件保存失败",
            "message=${error.message.orEmpty()}",
            "error"
        )
    }
}
