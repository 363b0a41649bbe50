/*
 * Runs while the scope stays active. Each pass installs any update stored in availableUpdateInfo
 * on the IO dispatcher and waits. If the context is a focused Activity and an update is still
 * pending, it then processes that update, ignoring any failure.
 */
package com.quanolin.app

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

suspend fun appUpdateLoop(
    scope: CoroutineScope,
    context: Context,
    api: ApiClient,
    availableUpdateInfo: MutableState<AppUpdateInfo?>,
) {
    suspend fun installAvailableUpdate() {
        val info = availableUpdateInfo.value ?: return
        withContext(Dispatchers.IO) {
            installAppUpdate(context, info, api)
        }
    }
    while (scope.isActive) {
        installAvailableUpdate()
        // Polls every 2 seconds while an update is pending, otherwise every 30 seconds.
        delay(if (hasPendingAppUpdate(context)) 2_000 else 30_000)
        val activity = context as? Activity
        if (activity != null && activity.hasWindowFocus() && hasPendingAppUpdate(context)) {
            runCatching {
                processPendingAppUpdate(context)
            }
        }
    }
}
