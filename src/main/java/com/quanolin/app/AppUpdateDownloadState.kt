package com.quanolin.app

/**
 * Private to this file. Holds a raw status, byte counts and reason code.
 */
private data class AppUpdateDownloadState(
    val status: Int,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val reason: Int,
)
