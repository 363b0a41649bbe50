package com.quanolin.app

// Approves an ops login with the given code and reports the outcome as a Result.
private suspend fun approveOpsLoginAndReport(
    api: ApiClient,
    code: String,
    onResult: (Result<String>) -> Unit,
) {
    // Exceptions from approveOpsLogin reach the caller as a failed Result and are not thrown.
    onResult(runCatching { approveOpsLogin(code, api) })
}
