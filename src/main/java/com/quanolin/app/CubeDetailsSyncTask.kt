/*
 * Filters the input to valid cube symbols, fetches their payloads from the client two at a time,
 * and uploads only the payloads whose semantic digest has changed. Once 30 minutes have passed
 * since this user's last upload, it uploads every payload instead. The stored digests and the
 * upload time live in client.prefs under keys that include the user id. They are written only
 * after the server reply comes back without a "fetch_failed" status. The result carries the
 * server's cubes along with the fetched and uploaded counts.
 */
package com.quanolin.app

import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import org.json.JSONObject
import java.util.regex.Pattern

internal class CubeDetailsSyncTask(
    private val symbols: List<String>,
    private val client: ApiClient,
    private val cookie: String,
) {
    suspend fun execute(): CubeDetailSyncResult {
        // Symbols are normalized before the full-string match and dedup, so two inputs that
        // normalize to the same symbol are fetched once.
        val normalized = symbols.map { normalizeCubeSymbol(it) }.filter { Pattern.compile("ZH[0-9A-Z]+").matcher(it).matches() }.distinct()
        // If no valid symbol remains, nothing is fetched or uploaded and both counts are zero.
        if (normalized.isEmpty()) return CubeDetailSyncResult(emptyList(), 0, 0)
        // Batches of two run one after another; for example, five symbols make three calls of
        // sizes 2, 2 and 1.
        val fetched = normalized.chunked(2).flatMap { batch ->
            coroutineScope { client.fetchCubePayloads(batch, cookie) }
        }
        // An empty result across all batches counts as a failure, not as nothing having changed.
        if (fetched.isEmpty()) throw IllegalStateException("组合详情暂时无法同步")
        val profile = client.savedProfile()
        // A missing or blank user id falls back to "unknown", so all such users share the same
        // pref keys.
        val userId = profile?.userId.orEmpty().ifBlank { "unknown" }
        val now = System.currentTimeMillis()
        // Upload every payload again when the last upload is at least 30 minutes old.
        val force = now - client.prefs.getLong("cube_payload_last_upload_v1_$userId", 0L) >= 1800000L
        // Each payload is paired with its digest. When force is true every payload passes the
        // filter. On a first run the missing timestamp reads as 0, so force is true.
        val changed = fetched.map { payload -> payload to cubePayloadSemanticDigest(payload.payload) }
            .filter { (payload, digest) ->
                force || client.prefs.getString("cube_payload_semantic_digest_v1_${userId}_${payload.symbol}", "") != digest
            }
        // When no digest differs, no POST is made and only the fetched count is reported.
        if (changed.isEmpty()) return CubeDetailSyncResult(emptyList(), fetched.size, 0)
        val payloadArray = JSONArray().apply {
            changed.forEach { (payload, _) ->
                put(compressedClientCubePayload(payload.symbol, "", payload.payload))
            }
        }
        val body = JSONObject().put("cubes", payloadArray)
            .put("source", "android_cube_relay_batch requested=${normalized.size} fetched=${fetched.size} changed=${changed.size}")
            .toString()
        val saved = client.parseCubeSync(client.request("POST", "/api/cubes/client-batch-sync", body))
        // Throwing here leaves the prefs untouched, so the next run retries the same payloads.
        if (saved.status == "fetch_failed") throw IllegalStateException(saved.message)
        // Digests and the timestamp go into one editor, so recording a successful upload also
        // restarts the 30-minute window.
        client.prefs.edit().apply {
            changed.forEach { (payload, digest) ->
                putString("cube_payload_semantic_digest_v1_${userId}_${payload.symbol}", digest)
            }
            putLong("cube_payload_last_upload_v1_$userId", now)
            apply()
        }
        client.sendClientLog("info", "cube_relay", "组合详情增量同步完成", "fetched=${fetched.size} uploaded=${changed.size} forceFull=$force")
        return CubeDetailSyncResult(saved.cubes, fetched.size, changed.size)
    }
}

/**
 * The cubes the server returned, with how many payloads were fetched and how many were uploaded.
 */
internal data class CubeDetailSyncResult(
    val cubes: List<CubeSummary>,
    val fetchedCount: Int,
    val uploadedCount: Int,
)
