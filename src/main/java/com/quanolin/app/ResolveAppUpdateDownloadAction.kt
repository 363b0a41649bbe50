/*
 * Passes URLs resolved via absoluteBackendUrl to attemptAutomaticAppUpdateFailover; thrown
 * exceptions become a failed Result.
 */
package com.quanolin.app

import android.content.Context

internal suspend fun resolveAppUpdateDownloadAction(context: Context, info: AppUpdateInfo, client: ApiClient): Result<Any?> =
    runCatching { attemptAutomaticAppUpdateFailover(context, info, resolveAppUpdateDownloadUrls(info, client::absoluteBackendUrl)) }
