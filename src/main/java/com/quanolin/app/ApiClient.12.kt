package com.quanolin.app

import android.os.Build
import android.os.SystemClock
import net.soltezo.selector.j_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

// This file shows one part of the ApiClient class. The part holds the stock quote and chart
// refreshes, the watchlist refresh, sync and preference code, the saved profile lookups, and
// the cancellation of background chart and market loads. Members declared in other parts that
// this part uses are listed here:
//   private val accountId: String
//   private val accountToken: String
//   private val appVersion: String
//   private val appVersionCode: Int
//   val prefs: SharedPreferences
//   fun parseWatchlist(s: String): List<WatchStock>
//   private fun parseWatchlistFilterPreference(obj: JSONObject): WatchlistFilterPreference
//   fun parseWatchlistSync(s: String): WatchlistSync
//   private fun persistWatchlistAsync(list: List<WatchStock>)
//   private suspend fun postJson(s: String, obj: JSONObject): Any?
//   fun request(method: String, path: String, body: String?, ...): String
//   fun requestStockQuote(symbol: String): WatchStock
//   private fun sendClientLog(level: String, area: String, message: String, detail: String, callback: (String?) -> Unit)
//   private fun watchlistFilterJson(preference: WatchlistFilterPreference): JSONObject
//   fun clearAccount()
class ApiClient {
    private val watchlistScrollActive = AtomicBoolean(false)
    private val lastWatchlistInteractionAtMs = AtomicLong(0L)
    private val marketBackfillPreemptionGeneration = AtomicLong(0L)
    private val marketBackfillPausedUntilMs = AtomicLong(0L)
    /**
     * These sequence numbers only ever grow. They change whenever the matching call is dropped.
     */
    internal val visibleChartPreloadSequence = AtomicLong(0L)
    internal val secondaryChartWarmupSequence = AtomicLong(0L)
    /**
     * Each slot holds at most one in-flight call and is emptied when taken for d().
     */
    internal val visibleChartPreloadCall = AtomicReference<j_2?>(null)
    internal val secondaryChartWarmupCall = AtomicReference<j_2?>(null)
    private val marketBackfillCall = AtomicReference<j_2?>(null)
    /**
     * Each counter is bumped before its call slot is cleared, so work started under the old number
     * can tell it is stale even if it finishes after d(). getAndSet(null) hands each stored call
     * to one caller only, so d() runs at most once per call even when two callers race.
     */
    fun prioritizeStockDetailLoading() {
        visibleChartPreloadSequence.incrementAndGet()
        visibleChartPreloadCall.getAndSet(null)?.d()
        marketBackfillPreemptionGeneration.incrementAndGet()
        marketBackfillCall.getAndSet(null)?.d()
        secondaryChartWarmupSequence.incrementAndGet()
        secondaryChartWarmupCall.getAndSet(null)?.d()
        // Backfill is held off for 3 seconds on the monotonic clock. For example, at
        // elapsedRealtime 100000 it stays paused until 103000, and wall-clock changes do not move
        // it.
        marketBackfillPausedUntilMs.set(SystemClock.elapsedRealtime() + 3_000L)
    }

    suspend fun refreshWatchlist(): List<WatchStock> = withContext(Dispatchers.IO) {
        // Persisting follows a successful parse. A failed request or parse throws first, so the
        // stored list is left as it was.
        parseWatchlist(request("POST", "/api/watchlist/refresh", "{}")).also { stocks ->
            persistWatchlistAsync(stocks)
        }
    }

    suspend fun refreshWatchlistQuotes(symbol: String): WatchlistSync =
        withContext(Dispatchers.IO) { parseWatchlistSync(request("GET", "/api/watchlist/quotes", null)) }

    suspend fun refreshWatchlistSync(): WatchlistSync =
        withContext(Dispatchers.IO) { parseWatchlistSync(request("POST", "/api/watchlist/sync", "{}")) }

    suspend fun refreshStockQuote(symbol: String): WatchStock = withContext(Dispatchers.IO) {
        // The symbol is normalized before the request, so different spellings reach the same
        // quote.
        requestStockQuote(symbol.normalizeStockSymbol())
    }

    suspend fun refreshStockChart(symbol: String, period: String): StockChartPayload =
        withContext(Dispatchers.IO) { loadStockChart(symbol, period, this@ApiClient) }

    suspend fun registerPushToken(platform: String, pushToken: String): Any? =
        postJson(
            "/api/devices/push-token",
            JSONObject()
                .put("platform", platform)
                .put("pushToken", pushToken)
                .put("appVersionCode", appVersionCode)
                .put("appVersionName", appVersion)
        )

    suspend fun saveStockAlert(symbol: String, field: String, threshold: Double, direction: Int): JSONObject =
        withContext(Dispatchers.IO) {
            saveStockAlertValue(symbol, field, threshold, direction, this@ApiClient)
        }

    suspend fun reorderWatchlistStocks(symbols: List<String>): JSONObject =
        withContext(Dispatchers.IO) { reorderStocksRemote(symbols, this@ApiClient) }

    suspend fun reorderWatchlistTags(symbols: List<String>): JSONObject =
        withContext(Dispatchers.IO) { reorderTagsRemote(symbols, this@ApiClient) }

    suspend fun saveWatchlistTag(tag: WatchlistTag?, name: String, color: String, position: Int?): JSONObject =
        withContext(Dispatchers.IO) {
            saveTagRemote(name, color, position, tag, this@ApiClient)
        }

    suspend fun saveRemoteWatchlistSortPreference(group: String, preference: WatchlistSortPreference): JSONObject =
        withContext(Dispatchers.IO) {
            saveSortPreferenceRemote(preference, group, this@ApiClient)
        }

    /**
     * The result is parsed from the server reply, not echoed from the argument, and nothing is
     * written to prefs here.
     */
    suspend fun saveRemoteWatchlistFilterPreference(preference: WatchlistFilterPreference): WatchlistFilterPreference =
        withContext(Dispatchers.IO) {
            parseWatchlistFilterPreference(
                JSONObject(
                    request("PUT", "/api/watchlist/filter-preference", watchlistFilterJson(preference).toString())
                )
            )
        }

    suspend fun searchMarket(market: String, query: String, group: String?): JSONObject =
        withContext(Dispatchers.IO) {
            searchMarketValues(market, query, group, this@ApiClient)
        }

    suspend fun saveCookie(cookieName: String, cookieValue: String, cookieHost: String): JSONObject =
        withContext(Dispatchers.IO) {
            saveCookieValue(cookieName, cookieValue, cookieHost, this@ApiClient)
        }

    fun reportClientEvent(area: String, message: String, detail: String, level: String, callback: (String?) -> Unit) {
        sendClientLog(level, area, message, detail, callback)
    }

    suspend fun reportCubeRelayHeartbeat(status: String, detail: String): String =
        withContext(Dispatchers.IO) {
            request(
                "POST",
                "/api/cubes/relay-heartbeat",
                JSONObject()
                    .put("status", n5.k_2.F0(32, status))
                    .put("detail", n5.k_2.F0(500, detail))
                    .put("deviceModel", n5.k_2.F0(100, "${Build.MANUFACTURER}/${Build.MODEL}"))
                    .toString()
            )
        }

    /**
     * This replaces the whole stored map: any group not in preferences is dropped. Fields are
     * stored by enum name, so renaming an enum constant orphans saved values.
     */
    fun saveWatchlistSortPreferences(preferences: Map<String, WatchlistSortPreference>) {
        val value = JSONObject()
        preferences.forEach { (group, preference) ->
            value.put(group, JSONObject().put("field", preference.field.name).put("ascending", preference.ascending))
        }
        prefs.edit().putString("watchlist_sort_preferences", value.toString()).apply()
    }

    /**
     * This reads, merges and writes back. A missing, blank or unparsable stored value starts from
     * an empty object, so other groups in a corrupt value are lost.
     */
    fun saveWatchlistSortPreference(group: String, preference: WatchlistSortPreference) {
        val all = runCatching {
            JSONObject(prefs.getString("watchlist_sort_preferences", "{}").orEmpty().ifBlank { "{}" })
        }.getOrDefault(JSONObject())
        all.put(group, JSONObject().put("field", preference.field.name).put("ascending", preference.ascending))
        prefs.edit().putString("watchlist_sort_preferences", all.toString()).apply()
    }

    fun saveWatchlistFilterPreference(preference: WatchlistFilterPreference) {
        prefs.edit().putString("watchlist_filter_preference", watchlistFilterJson(preference).toString()).apply()
    }

    fun saveWatchlistSelectedMarket(group: String) {
        prefs.edit().putString("watchlist_selected_market", group).apply()
    }

    fun saveWatchlistCustomOrder(symbols: List<String>) {
        val value = JSONArray()
        // Symbols are normalized before the blank filter, so any symbol that normalizes to blank
        // is dropped.
        r4.m_2.f0(symbols.map { it.normalizeStockSymbol() }.filter(String::isNotBlank))
            .forEach { value.put(it) }
        prefs.edit().putString("watchlist_custom_order", value.toString()).apply()
    }

    /**
     * The interaction time is stamped on both start and stop. Only starting a scroll drops visible
     * preloads and backfill. Secondary warmup keeps running, and no pause window is set.
     */
    fun setWatchlistScrolling(scrolling: Boolean) {
        watchlistScrollActive.set(scrolling)
        lastWatchlistInteractionAtMs.set(SystemClock.elapsedRealtime())
        if (scrolling) {
            visibleChartPreloadSequence.incrementAndGet()
            visibleChartPreloadCall.getAndSet(null)?.d()
            marketBackfillPreemptionGeneration.incrementAndGet()
            marketBackfillCall.getAndSet(null)?.d()
        }
    }

    fun savedProfile(): XueqiuProfile? {
        val userId = prefs.getString("xueqiu_user_id", "").orEmpty()
        // An invalid saved account is cleared only when some id is stored. With nothing stored,
        // this just returns null.
        if (!isValidSavedXueqiuAccount(accountId, accountToken, userId)) {
            if (accountId.isNotBlank() || userId.isNotBlank()) {
                clearAccount()
            }
            return null
        }
        return XueqiuProfile(
            linked = true,
            accountId = accountId,
            token = accountToken,
            userId = userId,
            screenName = prefs.getString("xueqiu_screen_name", "").orEmpty(),
            description = prefs.getString("xueqiu_description", "").orEmpty(),
            avatarUrl = prefs.getString("xueqiu_avatar_url", "").orEmpty()
        )
    }

    /**
     * Unlike savedProfile, the token is not checked and nothing is ever cleared. The returned
     * token is a fixed placeholder, not a usable credential.
     */
    fun savedProfileHint(): XueqiuProfile? {
        val userId = prefs.getString("xueqiu_user_id", "").orEmpty()
        if (!isValidSavedXueqiuAccountHint(accountId, userId)) {
            return null
        }
        return XueqiuProfile(
            linked = true,
            accountId = accountId,
            token = "restoring-local-account",
            userId = userId,
            screenName = prefs.getString("xueqiu_screen_name", "").orEmpty(),
            description = prefs.getString("xueqiu_description", "").orEmpty(),
            avatarUrl = prefs.getString("xueqiu_avatar_url", "").orEmpty()
        )
    }

    /**
     * Only the token's hash goes into the key, so a new token gives a new key without storing the
     * token itself.
     */
    internal fun pushRegistrationKey(cid: String): String =
        "${accountId}:${accountToken.hashCode()}:$cid"

    fun setBackendUrl(value: String) {
        val trimmed = value.trim().trimEnd('/')
        require(trimmed in APPROVED_BACKEND_URLS) {
            "只允许使用晴川 HTTPS 服务"
        }
        prefs.edit().putString("backend_url", "https://203.0.113.10").apply()
    }
}
