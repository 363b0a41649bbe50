/*
 * Reacts to DownloadManager completion broadcasts, but only for the download id stored in the
 * app's update preferences. The work runs on a named thread kept alive by goAsync.
 * preparePendingAppUpdate must return true before the ready notification is shown, and
 * processPendingAppUpdate follows only while AppUpdateRuntimeState reports the app in the
 * foreground.
 */
package com.quanolin.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppUpdateDownloadReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        val preferences = context.getSharedPreferences("quanolin_app_update", Context.MODE_PRIVATE)
        val trackedDownloadId = preferences.getLong("download_id", -1L)
        val completedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // Completions of any other DownloadManager download are ignored.
        if (completedDownloadId != trackedDownloadId) return

        val pendingResult = goAsync()
        Thread(
            {
                try {
                    if (preparePendingAppUpdate(context)) {
                        showUpdateReadyNotification(context)
                        if (AppUpdateRuntimeState.isAppForeground) {
                            processPendingAppUpdate(context)
                        }
                    }
                } finally {
                    // This runs even if preparation throws, so the broadcast's pending result is
                    // always released.
                    pendingResult.finish()
                }
            },
            "quanolin-update-complete",
        ).start()
    }
}
