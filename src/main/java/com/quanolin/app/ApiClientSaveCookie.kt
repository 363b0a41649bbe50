/*
 * Sends a cookie to the backend on the IO dispatcher, checks the profile it returns, and stores
 * the account only if that profile is valid.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.saveCookie(
    cookie: String,
    sourceUrl: String,
    profileHint: String
): XueqiuProfile = withContext(Dispatchers.IO) {
    val body = JSONObject()
        .put("cookie", cookie)
        .put("sourceUrl", sourceUrl)
        .put("profileHint", profileHint)
        .toString()
    val profile = parseProfile(request("POST", "/api/xueqiu/credential", body, false))
    // error() throws IllegalStateException, so saveAccount is skipped and nothing is stored.
    if (!isValidBoundProfile(profile)) {
        error("未识别到有效的雪球账号，请确认网页已登录后重试")
    }
    saveAccount(profile)
    profile
}
