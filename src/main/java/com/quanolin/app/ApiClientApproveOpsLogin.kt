/*
 * Posts an approval code to the ops login endpoint on the IO dispatcher and returns the server's
 * message, or a fixed fallback text when none is sent.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

public suspend fun approveOpsLogin(code: String, client: ApiClient): String {
        // Keeps only the first six digits, so "12-34 567" becomes "123456".
        val digits = code.filter { it.isDigit() }.take(6)
        val body = JSONObject().put("code", digits).toString()
        val response = withContext(Dispatchers.IO) { client.request("POST", "/api/ops/login/approve", body) }
        return JSONObject(response).optString("message", "运维登录已确认")
    }
