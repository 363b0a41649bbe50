package com.quanolin.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.regex.Pattern

// This file shows one part of the ApiClient class: the suspend calls that sync cubes, followed cubes,
// watchlists and the market hub from Xueqiu data and the server. The other parts of the class are in other files.
// Members used here and declared elsewhere:
// prefs, accountId, accountToken, request, decodeWebViewJson, parseCubeSync,
// fetchXueqiuCubePayloadOnDevice, fetchXueqiuFollowedCubesOnDevice, sendClientLog,
// parseWatchlist, parseTags, parseWatchlistSortPreferenceList, parseWatchlistFilterPreference,
// parseMarketSnapshots, putQuoteMemoryBatch, persistWatchlistAsync, saveMarketCursor,
// setMarketCursor, applyMarketSnapshots
class ApiClient {

  fun shouldAutoSyncCubesNow(nowMs: Long = System.currentTimeMillis()): Boolean {
    return shouldAutoSyncAccountData(prefs.getLong("cubes_auto_sync_at_ms", 0L), nowMs)
  }

  fun shouldAutoSyncWatchlistNow(nowMs: Long = System.currentTimeMillis()): Boolean {
    return shouldAutoSyncWatchlist(prefs.getLong("watchlist_auto_sync_at_ms", 0L), nowMs)
  }

  internal suspend fun syncCubeDetailsFromXueqiuCookie(
    cookie: String,
    symbols: List<String>
  ) = withContext(Dispatchers.IO) { syncCubeDetailsFromXueqiuCookieBody(
  symbols,
  cookie,
  this@ApiClient
  ) }

  suspend fun syncFollowedCubes(): CubeSync = withContext(Dispatchers.IO) { parseCubeSync(request("POST", "/api/cubes/sync", "{}")) }

  suspend fun syncFollowedCubesFromXueqiuCookie(
    cookie: String,
    userId: String
  ): CubeSync = withContext(Dispatchers.IO) { val cubes = fetchXueqiuFollowedCubesOnDevice(cookie, userId)
 if (cubes.isEmpty()) {
 sendClientLog("warn", "monitor", "手机端未读到雪球关注组合", "userId=$userId")
throw IllegalStateException("没有读到雪球关注组合，请确认雪球账号已关注组合") }
    val payload = JSONArray()

    // One cube's failed detail fetch is logged and skipped so the others still sync.
    cubes.forEach { summary -> runCatching { val valueJson = fetchXueqiuCubePayloadOnDevice(summary.symbol, cookie)
 payload.put(compressedClientCubePayload(summary.symbol, summary.name, valueJson)) }.onFailure { error -> sendClientLog("warn", "monitor", "手机端雪球组合详情请求失败", "symbol=${summary.symbol} error=${error.javaClass.simpleName}") }
}
    // Reached only when cubes were found but every detail fetch failed.
    if (payload.length() == 0) { throw IllegalStateException("关注组合需要完成雪球验证后才能同步") }
 val body = JSONObject().put("cubes", payload).put("source", "android_xueqiu_cookie followed=${cubes.size}").toString()
    return@withContext parseCubeSync(request("POST", "/api/cubes/client-followed-sync", body)) }

  suspend fun syncFollowedCubesFromXueqiuWebPayload(rawPayload: String): CubeSync = withContext(Dispatchers.IO) { val decoded = decodeWebViewJson(rawPayload).trim()
 // The WebView can return the literal text "null", which counts as empty here.
 if (decoded.isBlank() || decoded == "null") {
 sendClientLog("warn", "monitor", "雪球前端未返回组合数据", "payload_blank=true")
throw IllegalStateException("没有读到关注组合，请在雪球页面完成验证后重试") }
 // Only the error class and payload length are logged, never the payload itself.
 val parsed = runCatching { JSONObject(decoded) }.onFailure { error ->
 sendClientLog("warn", "monitor", "雪球前端组合数据解析失败", "error=${error.javaClass.simpleName} bytes=${decoded.length}") }.getOrElse {
throw IllegalStateException("雪球页面返回的数据无法识别，请稍后重试") }
    // Both the explicit flag and a check of the raw text can trigger session recovery.
    if (parsed.optBoolean("sessionRecoveryRequired") || xueqiuPayloadNeedsSessionRecovery(decoded)) {
 sendClientLog("warn", "monitor", "雪球前端会话需要恢复", "source=${parsed.optString("source")}")
throw IllegalStateException("雪球会话需要刷新；若仍未恢复，请重新登录雪球") }

    val cubes = parsed.optJSONArray("cubes") ?: JSONArray()

    val payload = JSONArray()
    for (index in 0 until cubes.length()) { val item = cubes.optJSONObject(index) ?: continue
 val symbol = normalizeCubeSymbol(item.optString("symbol"))
 val cubePayload = item.optString("payload")
 // The whole normalized symbol must match, e.g. "ZH123456" passes and "zh123456" or "ZH12-3" does
 // not.
 if (!Pattern.compile("ZH[0-9A-Z]+").matcher(symbol).matches()) { continue
 }
 if (cubePayload.isBlank()) { continue
 }
 payload.put(compressedClientCubePayload(symbol, item.optString("name").ifBlank { symbol }, cubePayload))
}
 val diagnostics = parsed.optString("diagnostics")
    if (payload.length() == 0) { val source = parsed.optString("source")
 val rawCount = cubes.length()
 sendClientLog("warn", "monitor", "雪球前端未读到可解析关注组合", "source=$source diagnostics=$diagnostics rawCount=$rawCount")
throw IllegalStateException("没有读到可用组合，请确认雪球已关注组合并完成验证") }
 // The 240-character cap applies to the whole string, prefix included.
 val body = JSONObject().put("cubes", payload).put("source", "android_xueqiu_web ${parsed.optString("source")} $diagnostics".take(240)).toString()
    return@withContext parseCubeSync(request("POST", "/api/cubes/client-followed-sync", body)) }

  suspend fun syncWatchlistFromXueqiuCookie(
    cookie: String,
    userId: String
  ) = withContext(Dispatchers.IO) { syncWatchlistFromXueqiuCookieBody(
  cookie,
  userId,
  this@ApiClient
  ) }

  /**
   * Without both account id and token no request is made and the result is null.
   */
  suspend fun synchronizeMarketHub(preserve: List<WatchStock> = emptyList()): AppBootstrap? = withContext(Dispatchers.IO) { if (accountId.isBlank() || accountToken.isBlank()) { return@withContext null
 }
 val since = prefs.getLong("market_stream_cursor", 0L)
 val root = JSONObject(request("GET", "/api/app/bootstrap?cursor=$since", null))
 val watchlist = root.optJSONArray("watchlist")?.let { parseWatchlist(it.toString()) } ?: emptyList()
 val watchlistTags = root.optJSONArray("watchlistTags")?.let { parseTags(it) } ?: emptyList()
 val watchlistSortPreferences = root.optJSONArray("sortPreferences")?.let { parseWatchlistSortPreferenceList(it.toString()) } ?: emptyMap()
 val filterPreference = root.optJSONObject("filterPreference")?.let { parseWatchlistFilterPreference(it) } ?: WatchlistFilterPreference()
 val snapshots = parseMarketSnapshots(root.optJSONArray("snapshots") ?: JSONArray())
 applyMarketSnapshots(snapshots)
 if (watchlist.isNotEmpty()) { putQuoteMemoryBatch(watchlist)
 persistWatchlistAsync(watchlist)
}
 // A response without "cursor" keeps the previous value, so a missing field never resets the
 // stream to 0.
 val nextCursor = root.optLong("cursor", since)
    // A server resync request or a cursor that moved backwards goes through setMarketCursor; only
    // a normal forward or unchanged cursor goes through saveMarketCursor.
    if (root.optBoolean("resyncRequired") || nextCursor < since) setMarketCursor(nextCursor) else saveMarketCursor(nextCursor)
 // Server watchlist entries come first, so on duplicate normalized symbols distinctBy keeps the
 // server copy over the preserved one.
 val cacheStocks = (watchlist + preserve).distinctBy { normalizeStockSymbol(it.symbol) }.filter { it.symbol.isNotBlank() }
 val hubEnabled = root.optBoolean("marketHubEnabled", true)
    // The cache write runs on the shared scope and is not awaited; it can outlive the caller, and
    // with SupervisorJob one failed write does not cancel later ones.
    if (hubEnabled && cacheStocks.isNotEmpty()) { cacheWriteScope.launch { writeMarketHubCache(cacheStocks, snapshots) }
}
    return@withContext AppBootstrap(
      root.optBoolean("accountBound"),

      hubEnabled,

      nextCursor,

      root.optJSONObject("moduleVersions")?.let { versions -> buildMap { versions.keys().asSequence().forEach { key -> put(key, versions.optLong(key))
} } } ?: emptyMap(),

      watchlist,

      watchlistTags,

      watchlistSortPreferences,

      filterPreference,

      snapshots
    ) }

  suspend fun warmSecondaryStockCharts(stock: WatchStock) { withContext(Dispatchers.IO) { warmSecondaryStockChartsBody(
  stock,
    this@ApiClient
  ) } }
  companion object {
  /**
   * Held in the companion object, so every ApiClient instance shares this one scope.
   */
  private val cacheWriteScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
   }
}
