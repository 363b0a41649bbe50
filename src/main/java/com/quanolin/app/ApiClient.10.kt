package com.quanolin.app

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// Part of the ApiClient class. It holds the suspend calls that delete alerts and watchlist
// tags and load app updates, cubes, holdings, market data rules, the profile and
// rebalances, and the reader for the cached monitor snapshot.
// Members used here, declared in other parts:
//   val prefs: SharedPreferences
//   val marketCache: MarketCache
//   fun monitorSnapshotKey(): String
//   fun parseCubes(array: JSONArray): List<CubeSummary>
//   fun parseProfile(body: String): XueqiuProfile
//   fun parseRebalanceDetails(array: JSONArray): List<RebalanceTrade>
//   fun persistHealthyMonitorSnapshot(list: List<CubeSummary>)
//   fun putQuoteMemoryBatch(list: List<WatchStock>)
//   fun request(method: String, path: String, body: String?, flag1: Boolean, flag2: Boolean, holder: AtomicReference<*>?): String
//     (the last three parameters have defaults)
//   fun saveAccount(profile: XueqiuProfile)
//   fun clearAccount()
//   fun savedProfile(): XueqiuProfile
class ApiClient {

    suspend fun deleteStockAlert(id: String): String = withContext(Dispatchers.IO) {
        // The id is URL-encoded so that reserved characters cannot change the request path.
        request("DELETE", "/api/v2/alerts/${URLEncoder.encode(id, Charsets.UTF_8.name())}", null)
    }

    suspend fun deleteWatchlistTag(tagId: String): String = withContext(Dispatchers.IO) {
        request("DELETE", "/api/watchlist/tags/$tagId", null)
    }

    suspend fun loadAppUpdate(): AppUpdateInfo = withContext(Dispatchers.IO) {
        val json = JSONObject(request("GET", "/api/app-update", null, false))
        AppUpdateInfo(
            available = json.optBoolean("available"),
            versionCode = json.optInt("versionCode"),
            versionName = json.optString("versionName"),
            downloadUrl = json.optString("downloadUrl"),
            sha256 = json.optString("sha256"),
            sizeBytes = json.optLong("sizeBytes"),
            releaseNotes = json.optString("releaseNotes"),
            fallbackDownloadUrls = json.optJSONArray("fallbackDownloadUrls")?.let { array ->
                buildList {
                    for (index in 0 until array.length()) {
                        // Entries are trimmed and blank ones are skipped. A missing array becomes
                        // an empty list.
                        array.optString(index).trim().takeIf { it.isNotBlank() }?.let(::add)
                    }
                }
            } ?: emptyList()
        )
    }

    fun loadCachedMonitorSnapshot(): List<CubeSummary> {
        // A missing key reads as "[]". Malformed JSON or a parse failure gives an empty list
        // rather than an exception. This runs on the caller's thread, with no IO dispatcher.
        val cached = runCatching {
            parseCubes(JSONArray(prefs.getString(monitorSnapshotKey(), "[]").orEmpty()))
        }.getOrDefault(emptyList())
        // The snapshot is all-or-nothing: if any cube's status is not "ok", the whole cached list
        // is dropped and an empty list is returned.
        return cached.takeIf { cubes -> cubes.all { it.status == "ok" } }.orEmpty()
    }

    suspend fun loadCachedOrderBook(symbol: String): OrderBookSnapshot? = withContext(Dispatchers.IO) {
        loadCachedOrderBookBlock(symbol)
    }

    suspend fun loadCachedStockChart(symbol: String, type: String): StockChartSnapshot? = withContext(Dispatchers.IO) {
        loadCachedStockChartBlock(symbol, type)
    }

    suspend fun loadCachedWatchlist(): List<WatchStock> = withContext(Dispatchers.IO) {
        val stocks = marketCache.readWatchlist()
        // The in-memory quote store is filled with the cached stocks before the list is returned
        // to the caller.
        putQuoteMemoryBatch(stocks)
        stocks
    }

    suspend fun loadCubes(): List<CubeSummary> = withContext(Dispatchers.IO) {
        val cubes = parseCubes(JSONArray(request("GET", "/api/cubes", null)))
        // The fetched list is persisted before it is returned. loadCachedMonitorSnapshot later
        // serves only all-"ok" snapshots.
        persistHealthyMonitorSnapshot(cubes)
        cubes
    }

    suspend fun loadHoldings(symbol: String): List<Holding> = withContext(Dispatchers.IO) {
        val array = JSONArray(request("GET", "/api/cubes/$symbol/holdings", null))
        buildList {
            for (index in 0 until array.length()) {
                // getJSONObject throws on a non-object element, which fails the whole load rather
                // than skipping the entry.
                val item = array.getJSONObject(index)
                add(
                    Holding(
                        stockName = item.optString("stockName"),
                        stockSymbol = item.optString("stockSymbol"),
                        weight = item.optDouble("weight"),
                        change = item.optDouble("change")
                    )
                )
            }
        }
    }

    suspend fun loadMarketDataRules(): MarketDataRules = withContext(Dispatchers.IO) {
        val json = JSONObject(request("GET", "/api/market-data/rules", null))
        MarketDataRules(
            quoteCnMs = json.optLong("quoteCnMs", 1_000),
            quoteHkMs = json.optLong("quoteHkMs", 6_000),
            quoteUsMs = json.optLong("quoteUsMs", 6_000),
            quoteOtherMs = json.optLong("quoteOtherMs", 6_000),
            quoteCnBySymbolMs = json.optLong("quoteCnBySymbolMs", json.optLong("quoteCnMs", 500)),
            quoteCnUniverseMs = json.optLong("quoteCnUniverseMs", json.optLong("quoteCnMs", 1_000)),
            quoteCnBatchMs = json.optLong("quoteCnBatchMs", json.optLong("quoteCnBySymbolMs", 500)),
            quoteHkBySymbolMs = json.optLong("quoteHkBySymbolMs", json.optLong("quoteHkMs", 6_000)),
            quoteHkBatchMs = json.optLong("quoteHkBatchMs", json.optLong("quoteHkMs", 6_000)),
            watchlistHkCacheMs = json.optLong("watchlistHkCacheMs", 60_000),
            quoteUsBySymbolMs = json.optLong("quoteUsBySymbolMs", json.optLong("quoteUsMs", 6_000)),
            quoteUsBatchMs = json.optLong("quoteUsBatchMs", json.optLong("quoteUsMs", 6_000)),
            watchlistUsCacheMs = json.optLong("watchlistUsCacheMs", 60_000),
            quoteOtherBySymbolMs = json.optLong("quoteOtherBySymbolMs", json.optLong("quoteOtherMs", 6_000)),
            quoteOtherBatchMs = json.optLong("quoteOtherBatchMs", json.optLong("quoteOtherMs", 6_000)),
            dailyKlineBySymbolMs = json.optLong("dailyKlineBySymbolMs", 500),
            dailyKlineBatchMs = json.optLong("dailyKlineBatchMs", 1_000),
            minuteKlineBySymbolMs = json.optLong("minuteKlineBySymbolMs", 1_000),
            minuteKlineBatchMs = json.optLong("minuteKlineBatchMs", 2_000),
            intradayBySymbolMs = json.optLong("intradayBySymbolMs", 2_000),
            depthBySymbolMs = json.optLong("depthBySymbolMs", 1_000),
            depthBatchMs = json.optLong("depthBatchMs", 2_000)
        )
    }

    suspend fun loadOrderBook(symbol: String): OrderBookSnapshot = withContext(Dispatchers.IO) {
        loadOrderBookBlock(symbol)
    }

    suspend fun loadProfile(): XueqiuProfile = withContext(Dispatchers.IO) {
        val profile = parseProfile(request("GET", "/api/xueqiu/profile", null))
        // A profile that fails validation wipes the stored account, and the caller gets an unbound
        // profile instead of the server response.
        if (!profile.isValidBoundProfile()) {
            clearAccount()
            return@withContext XueqiuProfile(bound = false)
        }
        // savedProfile() is read before saveAccount() overwrites it, so stored display fields can
        // be merged with the fresh profile.
        val mergedProfile = savedProfile().mergeXueqiuProfileDisplay(profile)
        saveAccount(mergedProfile)
        mergedProfile
    }

    suspend fun loadRebalances(symbol: String): List<RebalanceEvent> = withContext(Dispatchers.IO) {
        val array = JSONArray(request("GET", "/api/cubes/$symbol/rebalances", null))
        buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    RebalanceEvent(
                        eventKey = item.optString("eventKey"),
                        symbol = item.optString("symbol"),
                        happenedAt = item.optString("happenedAt"),
                        summary = item.optString("summary"),
                        notified = item.optBoolean("notified"),
                        // 加载调仓时把 details 数组转为 RebalanceTrade 结构化对象
                        details = parseRebalanceDetails(item.optJSONArray("details") ?: JSONArray())
                    )
                )
            }
        }
    }
}
