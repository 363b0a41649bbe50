/*
 * Receives server-sent market events for a set of codes and routes each one to ApiClient and the
 * caller's callbacks. Any event with a numeric id first stores that id as the cursor under
 * streamCursorKey. Quote data is parsed and delivered within the callback, while chart patches,
 * depth and chart snapshots are published from coroutines on ApiClient.cacheWriteScope. Parse
 * errors, a server close and transport failures all reach onFailure.
 */
package com.quanolin.app

import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

internal class QuoteStreamListener(
    private val codes: List<String>,
    private val streamCursorKey: String,
    private val client: ApiClient,
    private val requestId: String,
    private val onQuotes: (List<WatchStock>) -> Unit,
    private val onChart: (StockChart) -> Unit,
    private val onOrderBook: (OrderBook) -> Unit,
    private val onModuleChanged: (String) -> Unit,
    private val onFailure: (Throwable) -> Unit,
    private val onOpen: () -> Unit,
) : EventSourceListener() {
    override fun onOpen(eventSource: EventSource, response: Response) {
        onOpen.invoke()
    }

    override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
        // The cursor is saved before the type check, so untyped and unknown events still advance
        // it; a non-numeric id leaves it unchanged.
        id?.toLongOrNull()?.let { cursor -> client.saveMarketCursor(cursor, streamCursorKey) }
        if (type == null) return
        when (type) {
            // A quotes event carries a list of quotes, which is queued for caching before
            // onQuotes; any exception from parsing goes to onFailure.
            QUOTES_EVENT -> runCatching {
                client.parseWatchlist(data)
            }.onSuccess { quotes ->
                client.enqueueQuoteCacheWrite(quotes)
                onQuotes(quotes)
            }.onFailure(onFailure)

            // The patch is built here: symbol normalized, period lowercased, serverAt falling back
            // to sourceAt, status and capability defaulting to ready and supported, and a missing
            // payload becoming an empty object.
            CHART_PATCH_EVENT -> runCatching {
                val json = JSONObject(data)
                MarketSnapshot(
                    symbol = normalizeStockSymbol(json.optString("symbol")),
                    dataset = "chart",
                    period = json.optString("period").lowercase(),
                    generation = json.optLong("generation"),
                    sourceAt = json.optString("sourceAt"),
                    serverAt = json.optString("serverAt", json.optString("sourceAt")),
                    status = json.optString("status", "ready"),
                    capability = json.optString("capability", "supported"),
                    payload = json.optJSONObject("payload")?.toString() ?: "{}",
                )
            }.onSuccess { patch ->
                ApiClient.cacheWriteScope.launch { client.publishChartPatch(patch, onChart) }
            }.onFailure(onFailure)

            // These three events are repacked into a one-element array so they go through
            // parseMarketSnapshots, and single() turns any result other than exactly one snapshot
            // into a failure. The dataset comes from the JSON type field, else the event type, so
            // a depth event with no type field gets dataset depth.
            QUOTE_EVENT,
            DEPTH_EVENT,
            CHART_EVENT,
            -> runCatching {
                val json = JSONObject(data)
                val payload = json.optJSONObject("payload")
                JSONArray().put(
                    JSONObject()
                        .put("symbol", json.optString("symbol"))
                        .put("dataset", json.optString("type", type))
                        .put("period", json.optString("period", payload?.optString("period").orEmpty()))
                        .put("generation", json.optLong("generation"))
                        .put("sourceAt", json.optString("sourceAt"))
                        .put("serverAt", json.optString("serverAt", json.optString("sourceAt")))
                        .put("status", json.optString("status", "ready"))
                        .put("capability", json.optString("capability", "supported"))
                        .put("payload", json.opt("payload")),
                ).let(client::parseMarketSnapshots).single()
            }.onSuccess { snapshot ->
                when (snapshot.dataset) {
                    "quote" -> runCatching {
                        // The quote is stored in memory with the current time, queued for the
                        // cache with its snapshot, and delivered as a one-item list; other
                        // datasets are ignored.
                        client.parseWatchStock(JSONObject(snapshot.payload))
                    }.onSuccess { quote ->
                        client.putQuoteMemory(quote, System.currentTimeMillis())
                        client.enqueueMarketSnapshotWrite(snapshot, quote)
                        onQuotes(listOf(quote))
                    }.onFailure(onFailure)
                    "depth" -> ApiClient.cacheWriteScope.launch {
                        // Depth and chart publishing run in launched coroutines and do not block
                        // this callback; their errors go through the onFailure passed in.
                        client.publishOrderBook(snapshot, onFailure, onOrderBook)
                    }
                    "chart" -> ApiClient.cacheWriteScope.launch {
                        client.publishStockChart(snapshot, onFailure, onChart)
                    }
                }
            }.onFailure(onFailure)

            RESYNC_EVENT -> {
                // An unreadable payload resets the cursor to 0.
                val cursor = runCatching {
                    // A readable payload without a cursor field also yields 0.
                    JSONObject(data).optLong("cursor", 0L)
                }.getOrDefault(0L)
                client.setMarketCursor(cursor, streamCursorKey)
                // The resync for all codes is launched only after the new cursor is stored.
                ApiClient.cacheWriteScope.launch { client.resyncMarketStream(codes, onFailure) }
            }

            // These events pass their own type as the module name; an unreadable module_changed
            // payload passes an empty string.
            MONITOR_EVENT, NOTIFICATIONS_EVENT -> onModuleChanged(type)

            // module_changed names the changed module in its data; it is forwarded like that
            // module's own event.
            MODULE_CHANGED_EVENT -> onModuleChanged(runCatching { JSONObject(data).optString("module") }.getOrDefault(""))
        }
    }

    // The server ending the stream ends the round like a failure, so the caller reconnects.
    override fun onClosed(eventSource: EventSource) {
        onFailure.invoke(IOException("行情连接已关闭 requestId=$requestId"))
    }

    override fun onFailure(eventSource: EventSource, throwable: Throwable?, response: Response?) {
        // A 410 reply resets the stored cursor for this symbol set to 0, so the next stream starts
        // from cursor 0 instead of the rejected value.
        if (response?.code == 410) client.setMarketCursor(0L, streamCursorKey)
        // Without a throwable, an IOException carries the HTTP status, or 0 when there is no
        // response, plus the request id.
        onFailure.invoke(throwable ?: IOException("行情连接中断 HTTP ${response?.code ?: 0} requestId=$requestId"))
    }
}

/**
 * Event type names dispatched in onEvent; any other type only updates the cursor.
 */
private const val QUOTES_EVENT = "quotes"

private const val CHART_PATCH_EVENT = "chart_patch"

private const val QUOTE_EVENT = "quote"

private const val DEPTH_EVENT = "depth"

private const val CHART_EVENT = "chart"

private const val RESYNC_EVENT = "resync_required"

private const val MONITOR_EVENT = "monitor"

private const val MODULE_CHANGED_EVENT = "module_changed"

private const val NOTIFICATIONS_EVENT = "notifications"
