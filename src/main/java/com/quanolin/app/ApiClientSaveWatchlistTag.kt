/*
 * Creates a watchlist tag when none is given, or updates the given tag by id, then returns the
 * server's version.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.saveWatchlistTag(
    name: String,
    color: String,
    sortOrder: Int?,
    tag: WatchlistTag?
): WatchlistTag {
    val body = JSONObject()
        .put("name", name)
        .put("color", color)
        .put("sortOrder", sortOrder ?: JSONObject.NULL)
        .toString()
    val path = if (tag == null) "/api/watchlist/tags" else "/api/watchlist/tags/${tag.id}"
    val method = if (tag == null) "POST" else "PUT"
    return parseTag(JSONObject(withContext(Dispatchers.IO) { request(method, path, body) }))
}
