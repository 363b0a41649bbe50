/*
 * Posts the tag ids in their new order on the IO dispatcher and returns the raw response text
 * without parsing it.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ApiClient.reorderWatchlistTags(ids: List<String>): String = withContext(Dispatchers.IO) {
    val body = JSONObject()
        .put("ids", JSONArray(ids))
        .toString()
    request("POST", "/api/watchlist/tags/reorder", body)
}
