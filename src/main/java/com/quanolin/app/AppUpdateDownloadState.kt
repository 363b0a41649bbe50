package com.quanolin.app

/**
 * Read from a DownloadManager row in AppUpdateDownload.kt. Holds a raw status, byte counts and reason code.
 */
internal data class AppUpdateDownloadState(
    val status: Int,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val reason: Int,
)
