/*
 * Loads the saved profile and, while the call keeps failing, retries up to twice, then returns the
 * last Result.
 */
package com.quanolin.app

import kotlinx.coroutines.delay

internal class ProfileRetryLambda(
    private val api: ApiClient,
) {
    suspend operator fun invoke(): Result<XueqiuProfile?> {
        var last: Result<XueqiuProfile?> = runCatching { api.savedProfile() }
        var i = 0
        while (i < 2) {
            if (last.isSuccess) break
            // 上层包了 IO 调度器，静默重试只在这一个局部
            delay(if (i == 0) 120L else 360L)
            last = runCatching { api.savedProfile() }
            i++
        }
        return last
    }
}
