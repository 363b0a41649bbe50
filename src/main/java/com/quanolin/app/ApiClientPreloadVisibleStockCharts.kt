/*
 * Preloads chart data for the visible watchlist stocks in two stages: cached chart snapshots are
 * parsed into chart memory right away, then one batch POST asks the server for snapshots, sending
 * the generations already held. A shared sequence counter lets a newer call supersede this one,
 * and it is checked after each slow step. The cooldown map, keyed "symbol:period", is marked
 * before any work so that overlapping calls skip the same pairs. Superseded or failed runs release
 * those marks so that the pairs can be retried at once.
 */
package com.quanolin.app

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ApiClient.preloadVisibleStockCharts(stocks: List<WatchStock>) {
    withContext(Dispatchers.IO) {
        // A newer preload bumps the sequence and supersedes this one.
        val sequence = visibleChartPreloadSequence.incrementAndGet()
        val now = System.currentTimeMillis()
        // Skip symbol/period pairs preloaded within the last two minutes.
        val requests = visibleStockChartPreloadRequests(stocks.filter { it.tradingStatus !in setOf("unlisted", "unsupported") }).filterNot { request ->
            val key = "${normalizeStockSymbol(request.first)}:${request.second}"
            val last = visibleChartPreloadAtMs[key]
            last != null && now - last < 120_000L
        }
        // Returning here happens before any cooldown marks are written, so there is nothing to
        // release.
        if (requests.isEmpty() || sequence != visibleChartPreloadSequence.get()) return@withContext
        requests.forEach { request ->
            visibleChartPreloadAtMs["${normalizeStockSymbol(request.first)}:${request.second}"] = now
        }
        // The two-argument remove only deletes a key whose value is still this run's timestamp, so
        // a mark written by a later run is kept.
        fun releaseCooldown() {
            requests.forEach { request ->
                visibleChartPreloadAtMs.remove("${normalizeStockSymbol(request.first)}:${request.second}", now)
            }
        }
        // If a symbol appears with several periods, associate keeps the last one, and the filter
        // below drops cached snapshots for the other periods.
        val periodsBySymbol = requests.associate { (symbol, requestPeriod) -> normalizeStockSymbol(symbol) to requestPeriod }
        val snapshots = requests.groupBy { it.second }.flatMap { (requestPeriod, items) ->
            marketCache.readSnapshotsForPeriod(items.map { it.first }, "chart", requestPeriod)
        }
        snapshots.filter { snapshot -> snapshot.dataset == "chart" && periodsBySymbol[snapshot.symbol] == snapshot.period }.forEach { snapshot ->
            runCatching { parseStockChart(JSONObject(snapshot.payload), snapshot.symbol, snapshot.period) }
                .getOrNull()
                ?.takeIf { it.points.isNotEmpty() }
                ?.let { chart ->
                    putChartMemory("${normalizeStockSymbol(chart.symbol)}:${chart.period}", chart, 0L)
                }
        }
        if (sequence != visibleChartPreloadSequence.get()) {
            releaseCooldown()
            return@withContext
        }
        // This maps each symbol to "dataset:period" → generation, for example "chart:1d" → 7, and
        // is sent as knownGenerations for that symbol.
        val knownGenerations = snapshots.groupBy { it.symbol }.mapValues { (_, symbolSnapshots) ->
            symbolSnapshots.associate { "${it.dataset}:${it.period}" to it.generation }
        }
        val items = JSONArray().apply {
            requests.forEach { (symbol, requestPeriod) ->
                val normalizedSymbol = normalizeStockSymbol(symbol)
                put(
                    JSONObject()
                        .put("symbol", normalizedSymbol)
                        .put("datasets", JSONArray(listOf("chart")))
                        .put("periods", JSONArray(listOf(requestPeriod)))
                        .put("knownGenerations", JSONObject(knownGenerations[normalizedSymbol] ?: emptyMap<String, Long>()))
                )
            }
        }
        // The stored stream cursor is sent, or 0 when none has been saved yet.
        val body = JSONObject()
            .put("cursor", prefs.getLong("market_stream_cursor", 0L))
            .put("items", items)
            .toString()
        val result = try {
            val json = JSONObject(
                request(
                    "POST",
                    "/api/market/snapshots/batch",
                    body,
                    marketBackfillCall = visibleChartPreloadCall,
                )
            )
            // A newer preload may have started while the request was in flight, so the response is
            // dropped and the marks are released.
            if (sequence != visibleChartPreloadSequence.get()) {
                releaseCooldown()
            } else {
                applyMarketSnapshots(parseMarketSnapshots(json.optJSONArray("snapshots") ?: JSONArray()))
                val cursor = json.optLong("cursor", prefs.getLong("market_stream_cursor", 0L))
                // The returned cursor falls back to the stored one, and resyncRequired decides
                // whether setMarketCursor or saveMarketCursor records it.
                if (json.optBoolean("resyncRequired")) setMarketCursor(cursor) else saveMarketCursor(cursor)
            }
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        val error = result.exceptionOrNull()
        // Only a still-current run releases its marks on failure and sends a warning with the
        // request count and exception type.
        if (error != null && sequence == visibleChartPreloadSequence.get()) {
            releaseCooldown()
            sendClientLog(
                "warn",
                "performance",
                "\u53ef\u89c1\u81ea\u9009\u56fe\u5f62\u6279\u91cf\u9884\u52a0\u8f7d\u5ef6\u8fdf",
                "symbols=${requests.size} type=${error.javaClass.simpleName} message=${error.message.orEmpty()}",
            )
        }
    }
}
