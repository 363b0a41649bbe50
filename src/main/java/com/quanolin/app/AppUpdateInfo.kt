/*
 * Describes one offered update: version, download URL with optional fallbacks, sha256, size and
 * notes.
 */
package com.quanolin.app

data class AppUpdateInfo(
    val available: Boolean,
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val sha256: String,
    val sizeBytes: Long,
    val releaseNotes: String,
    val fallbackDownloadUrls: List<String> = emptyList(),
)
