/*
 * Approves a web login code via approveOpsLogin and hands the outcome to onResult as a Result.
 */
package com.quanolin.app

import kotlinx.coroutines.CoroutineScope

internal suspend fun submitWebLoginCodeTask(
    scope: CoroutineScope,
    api: ApiClient,
    code: String,
    onResult: (Result<String>) -> Unit,
) {
    onResult(runCatching { approveOpsLogin(code, api) })
}
