/*
 * Searches market instruments by query, region and asset type. It requests up to 30 items and
 * parses them into instruments.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder
import java.nio.charset.Charset

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ApiClient.searchMarket(
    query: String,
    region: String,
    assetType: String
): List<MarketInstrument> {
    // A blank query returns an empty list without making any request.
    if (query.isBlank()) return emptyList()
    val charset: Charset = Charsets.UTF_8
    // Only the query is trimmed; region and asset type are sent as given, and all three are
    // URL-encoded as UTF-8.
    val encodedQuery = URLEncoder.encode(query.trim(), charset.name())
    val encodedRegion = URLEncoder.encode(region, charset.name())
    val encodedAssetType = URLEncoder.encode(assetType, charset.name())
    val json = withContext(Dispatchers.IO) { JSONObject(
        request(
            "GET",
            "/api/v2/market/search?query=$encodedQuery&region=$encodedRegion&assetType=$encodedAssetType&limit=30",
            null
        )
    ) }
    // A response without an items array yields an empty list.
    return parseMarketInstruments(json.optJSONArray("items") ?: JSONArray())
}
