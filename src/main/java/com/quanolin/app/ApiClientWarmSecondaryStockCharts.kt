/*
 * Fetches chart snapshots for one stock's warmup periods from the batch market endpoint, sending
 * the generations already cached for each period. A shared sequence counter drops responses
 * overtaken by a newer warmup. Otherwise the snapshots fill the in-memory caches and are queued
 * for writing, and then the stream cursor advances.
 */
package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun ApiClient.warmSecondaryStockCharts(stock: WatchStock) {
    val symbol = normalizeStockSymbol(stock.symbol)
    val periods = secondaryStockChartWarmupPeriods(stock)
    if (symbol.isBlank() || periods.isEmpty()) return
    // Captured before the request, so any later warmup that increments the counter marks this
    // result stale.
    val warmupSequence = secondaryChartWarmupSequence.incrementAndGet()
    // Keys take the form dataset:period, such as chart:<period>, and fill the knownGenerations
    // object in the body.
    val generations = marketCache.readSnapshotGenerations(listOf(symbol))
        .filter { it.dataset == "chart" && it.period in periods }
        .associate { "${it.dataset}:${it.period}" to it.generation }
    val body = JSONObject()
        .put("cursor", prefs.getLong("market_stream_cursor", 0))
        .put("items", JSONArray().put(JSONObject()
            .put("symbol", symbol)
            .put("datasets", JSONArray(listOf("chart")))
            .put("periods", JSONArray(periods))
            .put("knownGenerations", JSONObject(generations))))
        .toString()
    val response = JSONObject(withContext(Dispatchers.IO) { request("POST", "/api/market/snapshots/batch", body, marketBackfillCall = secondaryChartWarmupCall) })
    // A newer warmup started while this request was running; discard this result.
    if (warmupSequence != secondaryChartWarmupSequence.get()) return
    val snapshots = parseMarketSnapshots(response.optJSONArray("snapshots") ?: JSONArray())
    warmMarketSnapshotCaches(snapshots)
    enqueueMarketBackfillSnapshotWrite(snapshots)
    val cursor = response.optLong("cursor", prefs.getLong("market_stream_cursor", 0))
    // A response flagged resyncRequired goes through setMarketCursor rather than saveMarketCursor.
    // A missing cursor falls back to the stored one.
    if (response.optBoolean("resyncRequired")) setMarketCursor(cursor) else saveMarketCursor(cursor)
}
