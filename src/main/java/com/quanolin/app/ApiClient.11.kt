package com.quanolin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.net.ProtocolException
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ApiClient {
    suspend fun loadRemoteWatchlistFilterPreference(): WatchlistFilterPreference = withContext(Dispatchers.IO) {
        parseWatchlistFilterPreference(JSONObject(request("GET", "/api/watchlist/filter-preference", null)))
    }

    suspend fun loadRemoteWatchlistSortPreferences(): Map<String, WatchlistSortPreference> = withContext(Dispatchers.IO) {
        parseWatchlistSortPreferenceList(request("GET", "/api/watchlist/sort-preferences", null))
    }

    fun loadStartupWatchlistSnapshot(): List<WatchStock> {
        val raw = prefs.getString("startup_watchlist_snapshot_v1", "").orEmpty()
        if (raw.isBlank()) return emptyList()
        // A blank or unparsable snapshot gives an empty list rather than an error.
        return runCatching { parseWatchlist(raw) }.getOrDefault(emptyList())
    }

    suspend fun loadStock(code: String): StockQuote = withContext(Dispatchers.IO) {
        loadStockInternal(code)
    }

    suspend fun loadStockAlerts(): List<StockAlert> = withContext(Dispatchers.IO) {
        val items = JSONArray(request("GET", "/api/v2/alerts", null))
        (0 until items.length()).map { parseStockAlert(items.getJSONObject(it)) }
    }

    suspend fun loadStockChart(code: String, period: String): StockChart = withContext(Dispatchers.IO) {
        loadStockChartInternal(code, period)
    }

    suspend fun loadStockQuote(code: String): StockQuote = withContext(Dispatchers.IO) {
        loadStockQuoteInternal(code)
    }

    suspend fun loadWatchlist(): List<WatchStock> = withContext(Dispatchers.IO) {
        // Only a list that parsed is persisted; a failed request or parse throws before this
        // point.
        parseWatchlist(request("GET", "/api/watchlist", null))
            .also(::persistWatchlistAsync)
    }

    fun loadWatchlistCustomOrder(): List<String> {
        val raw = prefs.getString("watchlist_custom_order", "[]").orEmpty()
        return runCatching {
            // Stored JSON that cannot be read gives an empty order. Duplicates keep their first
            // position.
            val array = JSONArray(raw)
            (0 until array.length()).map { normalizeStockSymbol(array.optString(it)) }
                .filter { it.isNotBlank() }
                .distinct()
        }.getOrDefault(emptyList())
    }

    fun loadWatchlistFilterPreference(): WatchlistFilterPreference {
        return runCatching { JSONObject(prefs.getString("watchlist_filter_preference", "{}").orEmpty()) }
            .getOrDefault(JSONObject())
            .let { parseWatchlistFilterPreference(it) }
    }

    fun loadWatchlistSelectedMarket(): String {
        // A stored blank value also falls back to the default market.
        return prefs.getString("watchlist_selected_market", "沪深").orEmpty().ifBlank { "沪深" }
    }

    fun loadWatchlistSortPreferences(): Map<String, WatchlistSortPreference> {
        val raw = prefs.getString("watchlist_sort_preferences", "{}").orEmpty()
        return parseWatchlistSortPreferenceMap(raw)
    }

    suspend fun loadWatchlistSync(): WatchlistSync = withContext(Dispatchers.IO) {
        parseWatchlistSync(request("GET", "/api/watchlist/sync", null))
    }

    suspend fun loadWatchlistTagSuggestions(stockName: String): List<String> = withContext(Dispatchers.IO) {
        loadWatchlistTagSuggestionsInternal(stockName)
    }

    suspend fun loadWatchlistTags(): List<WatchlistTag> = withContext(Dispatchers.IO) {
        val items = JSONArray(request("GET", "/api/watchlist/tags", null))
        parseTags(items)
    }

    fun markCubesAutoSyncedNow(nowMs: Long) {
        prefs.edit()
            .putLong("cubes_auto_sync_at_ms", nowMs)
            .apply()
    }

    suspend fun markMarketInterest(symbols: List<String>) {
        withContext(Dispatchers.IO) {
            markMarketInterestInternal(symbols)
        }
    }

    fun markWatchlistAutoSyncedNow(nowMs: Long) {
        prefs.edit()
            .putLong("watchlist_auto_sync_at_ms", nowMs)
            .remove("watchlist_auto_sync_date")
            .apply()
    }

    fun openQuoteStream(
        symbols: List<String>,
        onOpen: () -> Unit,
        onQuotes: (JSONArray) -> Unit,
        onChart: (JSONObject) -> Unit,
        onOrderBook: (JSONObject) -> Unit,
        onModuleChanged: (String) -> Unit,
        onFailure: (String) -> Unit
    ): EventSource? {
        val cleanSymbols = symbols
            .map { normalizeStockSymbol(it) }
            .filter { it.isNotBlank() }
            .distinct()
            .take(100)
        // Returns null without opening a connection when no symbol survives cleaning or either
        // credential is blank. Callers must handle the missing stream.
        if (cleanSymbols.isEmpty() || accountId.isBlank() || accountToken.isBlank()) return null
        // The comma-joined list is URL-encoded as one value, so commas are sent as %2C.
        val encodedSymbols = URLEncoder.encode(cleanSymbols.joinToString(","), Charsets.UTF_8.name())
        // Resume from the last cursor stored for this set of symbols.
        val cursorKey = marketStreamCursorKey(cleanSymbols)
        // With no stored cursor for this key, the stream starts from 0.
        val initialCursor = prefs.getLong(cursorKey, 0L)
        // A 32-character hex id, sent as X-Request-Id and put first in every failure message so
        // client reports can be matched to the request.
        val traceId = UUID.randomUUID().toString().replace("-", "")
        val streamRequest = Request.Builder()
            .url("$baseUrl/api/app/stream?symbols=$encodedSymbols&cursor=$initialCursor")
            .header("X-QuanoLin-User", accountId)
            .header("X-QuanoLin-Token", accountToken)
            .header("X-QuanoLin-App", "android/$appVersion")
            .header("X-Request-Id", traceId)
            .build()
        return EventSources.createFactory(streamClient).newEventSource(streamRequest, object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                onOpen.invoke()
            }

            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                // Unknown event types are ignored, and so are cursor events whose data is not a
                // number. Malformed JSON in the other events throws inside the listener.
                when (type) {
                    "cursor" -> data.toLongOrNull()?.let { prefs.edit().putLong(cursorKey, it).apply() }
                    "order_book" -> onOrderBook.invoke(JSONObject(data))
                    "chart" -> onChart.invoke(JSONObject(data))
                    "module_changed" -> onModuleChanged.invoke(JSONObject(data).optString("module"))
                    "quotes" -> onQuotes.invoke(JSONArray(data))
                }
            }

            // A normal close is reported through the failure callback, tagged with the trace id,
            // so callers handle a close and a failure the same way.
            override fun onClosed(eventSource: EventSource) {
                onFailure.invoke("$traceId closed")
            }

            override fun onFailure(
                eventSource: EventSource,
                t: Throwable?,
                response: Response?
            ) {
                onFailure.invoke(buildString {
                    appendLine("Request-Id: $traceId")
                    response?.let { failedResponse ->
                        appendLine("HTTP ${failedResponse.code}")
                        // A 410 reply resets the stored cursor for this symbol set to 0, so the
                        // next stream for the same symbols starts from cursor 0 instead of the
                        // rejected value.
                        if (failedResponse.code == 410) {
                            prefs.edit().putLong(cursorKey, 0L).apply()
                        }
                        if (t is ProtocolException) {
                            appendLine().append("Remote closed. Reconnect with cursor=0.")
                        }
                    } ?: run {
                        appendLine("No HTTP response")
                        // Without an HTTP response, the throwable's message and cause are the only
                        // details available.
                        t?.message?.let { append(it) }
                        t?.cause?.let {
                            appendLine()
                            append(it.toString())
                        }
                    }
                })
            }
        })
    }

    suspend fun preloadOrderBook(code: String) {
        if (stockSupportsOrderBook(code)) {
            loadOrderBook(code)
        }
    }

    suspend fun preloadVisibleStockCharts(stocks: List<WatchStock>) {
        withContext(Dispatchers.IO) {
            preloadVisibleStockChartsInternal(stocks)
        }
    }

}
