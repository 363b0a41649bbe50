/*
 * Snapshot of one tracked update download: its id, target version, phase and byte counts, with
 * derived percent, retry and activity flags.
 */
package com.quanolin.app

import kotlin.ranges.coerceIn

data class AppUpdateDownloadProgress(
    val downloadId: Long = -1L,
    val versionCode: Int = 0,
    val phase: AppUpdateDownloadPhase = AppUpdateDownloadPhase.Idle,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val reason: Int = 0,
) {
    /**
     * Null when the total is unknown; otherwise clamped and floored, so 150 of 100 bytes gives 100
     * and 50 of 200 gives 25.
     */
    val percent: Int?
        get() =
            if (totalBytes <= 0L) {
                null
            } else {
                (downloadedBytes.coerceIn(0L, totalBytes) * 100L / totalBytes).toInt()
            }

    val canRetry: Boolean
        get() = phase == AppUpdateDownloadPhase.Paused || phase == AppUpdateDownloadPhase.Failed

    val isActive: Boolean
        get() = phase == AppUpdateDownloadPhase.Pending || phase == AppUpdateDownloadPhase.Running
}
