package com.quanolin.app

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class ApiClient {

  private fun parseXueqiuCategoryOneFollowedCubes(str: String): List<XueqiuCubeCandidate> {
    // Unlike the other parsers, a body without a "stocks" array throws instead of returning an
    // empty list.
    val arr: JSONArray = JSONObject(str).optJSONArray("stocks")
      ?: throw IllegalArgumentException("missing stocks")
    val candidates: ArrayList<XueqiuCubeCandidate> = ArrayList()
    for (index in 0 until arr.length()) {
      val obj: JSONObject = arr.optJSONObject(index) ?: continue
      val symbol: String = normalizeCubeSymbol(obj.optString("symbol").ifBlank { obj.optString("code") })
      if (Regex("ZH[0-9A-Z]+").matches(symbol)) {
        val name: String = obj.optString("name").ifBlank { symbol }
        candidates.add(XueqiuCubeCandidate(symbol, name))
      }
    }
    // A repeated symbol keeps its first entry and that entry's name.
    return candidates.distinctBy({ it.symbol })
  }

  /**
   * An empty result from the portfolio parser falls through to the generic tree walk and then to
   * the raw text scan.
   */
  private fun parseXueqiuFollowedCubes(str: String): List<XueqiuCubeCandidate> {
    val parsedJson: List<XueqiuCubeCandidate>? = parseXueqiuPortfolioCubes(str).takeIf { it.isNotEmpty() }
    if (parsedJson != null) return parsedJson
    val results: LinkedHashMap<String, XueqiuCubeCandidate> = linkedMapOf()

    fun add(symbol: String, name: String = "") {
      val normalized: String = normalizeCubeSymbol(symbol)
      if (Regex("ZH[0-9A-Z]+").matches(normalized)) {
        // putIfAbsent keeps the first name seen. The tree walk runs before the text scan, so names
        // found in JSON win over bare symbols.
        results.putIfAbsent(normalized, XueqiuCubeCandidate(normalized, name.ifBlank { normalized }))
      }
    }

    // Walks the whole JSON tree and picks up every object that carries a cube symbol.
    fun visit(node: Any?) {
      if (node is JSONObject) {
        val symbol: String = listOf("cube_symbol", "symbol", "code", "id")
          .firstNotNullOfOrNull { key -> node.optString(key).takeIf { it.startsWith("ZH", true) } }
          .orEmpty()
        if (symbol.isNotBlank()) {
          val name: String? = listOf("name", "cube_name", "title")
            .firstNotNullOfOrNull { key -> node.optString(key).takeIf { it.isNotBlank() } }
          add(symbol, name ?: "")
        }
        val keys: Iterator<String> = node.keys()
        while (keys.hasNext()) {
          visit(node.opt(keys.next()))
        }
        return
      }
      if (node is JSONArray) {
        for (index in 0 until node.length()) {
          visit(node.opt(index))
        }
      }
    }

    // A parse failure is swallowed so that the raw text scan below still runs on bodies that are
    // not valid JSON.
    runCatching({ visit(JSONObject(str)) })
    // Falls back to scanning the raw text for cube symbols.
    for (match in Regex("(?i)(?:/P/|cube_symbol[\"'\\s:=]+|symbol[\"'\\s:=]+)(ZH[0-9A-Z]+)").findAll(str)) {
      add(match.groupValues[1])
    }
    return results.values.toList()
  }

  private fun parseXueqiuPortfolioCubes(str: String): List<XueqiuCubeCandidate> {
    val obj: JSONObject = runCatching({ JSONObject(str) }).getOrNull() ?: return emptyList()
    val symbols: LinkedHashSet<String> = linkedSetOf()

    fun collectSymbols(text: String) {
      // The case-insensitive search can match inside longer tokens. A hit is kept only if, after
      // normalizeCubeSymbol, it fully matches the uppercase pattern.
      val found = Regex("ZH[0-9A-Z]+", RegexOption.IGNORE_CASE).findAll(text)
        .map { normalizeCubeSymbol(it.value) }
        .filter { Regex("ZH[0-9A-Z]+").matches(it) }
      for (symbol in found) {
        symbols.add(symbol)
      }
    }

    fun collectField(value: Any?) {
      if (value is String) {
        collectSymbols(value)
        return
      }
      if (value is Number) {
        collectSymbols(value.toString())
        return
      }
      if (value is JSONArray) {
        for (index in 0 until value.length()) {
          collectField(value.opt(index))
        }
      } else if (value is JSONObject) {
        // A nested object is searched as serialized text, so any cube symbol anywhere inside it
        // counts.
        collectSymbols(value.toString())
      }
    }

    fun collectPortfolioList(source: JSONObject) {
      val portfolios: JSONArray? = source.optJSONArray("portfolios")
      if (portfolios != null) {
        for (index in 0 until portfolios.length()) {
          val item: Any? = portfolios.opt(index)
          if (item is JSONObject) {
            for (key in listOf("stocks", "symbols", "stock_symbols", "stockSymbols")) {
              collectField(item.opt(key))
            }
          } else if (item is String) {
            collectSymbols(item)
          }
        }
      }
      val portfolio: JSONObject? = source.optJSONObject("portfolio")
      if (portfolio != null) {
        for (key in listOf("stocks", "symbols", "stock_symbols", "stockSymbols")) {
          collectField(portfolio.opt(key))
        }
      }
    }

    collectPortfolioList(obj)
    obj.optJSONObject("data")?.let { collectPortfolioList(it) }
    obj.optJSONObject("portfolio")?.let { collectPortfolioList(it) }
    // Names are taken only from the "stocks" arrays, and only for symbols already collected above.
    // Symbols with no name there fall back to the symbol itself.
    if (symbols.isEmpty()) return emptyList()

    val names: LinkedHashMap<String, String> = linkedMapOf()

    fun nameFrom(source: JSONObject): String =
      listOf("stockName", "stock_name", "name", "cube_name", "cubeName", "title")
        .firstNotNullOfOrNull { key -> source.optString(key).takeIf { it.isNotBlank() } }
        ?: ""

    fun rememberName(symbol: String, name: String = "") {
      val normalized: String = normalizeCubeSymbol(symbol)
      if (Regex("ZH[0-9A-Z]+").matches(normalized)) {
        names.putIfAbsent(normalized, name.ifBlank { normalized })
      }
    }

    fun rememberFromObject(item: JSONObject) {
      for (source in listOf(item, item.optJSONObject("cube"), item.optJSONObject("stock")).filterNotNull()) {
        val symbol: String = listOf("code", "symbol", "stock_symbol", "stockSymbol", "cube_symbol", "cubeSymbol", "id")
          .firstNotNullOfOrNull { key -> source.optString(key).takeIf { it.startsWith("ZH", true) } }
          ?: ""
        if (symbol.isNotBlank()) {
          // A name on the nested "cube" or "stock" object is preferred over one on the outer item.
          val name: String = nameFrom(source).ifBlank { nameFrom(item) }
          rememberName(symbol, name)
        }
      }
    }

    fun visitStocks(node: Any?) {
      if (node is JSONArray) {
        for (index in 0 until node.length()) {
          val item: Any? = node.opt(index)
          if (item is JSONObject) {
            rememberFromObject(item)
          }
        }
      }
    }

    visitStocks(obj.optJSONArray("stocks"))
    visitStocks(obj.optJSONObject("data")?.optJSONArray("stocks"))
    visitStocks(obj.optJSONObject("portfolio")?.optJSONArray("stocks"))
    return symbols.map { symbol ->
      XueqiuCubeCandidate(symbol, names[symbol].orEmpty().ifBlank { symbol })
    }
  }

  private fun parseXueqiuWatchGroups(str: String): List<Pair<Int, String>> {
    val obj: JSONObject = runCatching({ JSONObject(str) }).getOrNull() ?: return emptyList()
    val groups: ArrayList<Pair<Int, String>> = ArrayList()

    // Collects (category, pid) pairs of every non-empty watch group found in the tree.
    fun visit(node: Any?) {
      if (node is JSONObject) {
        val pid: String = node.optString("pid").ifBlank { node.optString("id") }
        // optInt gives 0 for a missing or non-numeric field, so the first positive count among
        // these keys is used.
        val count: Int = listOf("symbol_count", "stock_count", "stocks_count", "count", "size")
          .firstNotNullOfOrNull { key -> node.optInt(key).takeIf { it > 0 } }
          ?: 0
        // A missing category counts as 1. Only categories 1 to 3 are accepted.
        val category: Int = node.optInt("category", 1)
        // A group with no positive count is kept only when its pid starts with "-".
        if (pid.isNotBlank() && category in 1 until 4 && (count > 0 || pid.startsWith("-"))) {
          groups.add(Pair(category, pid))
        }
        val keys: Iterator<String> = node.keys()
        while (keys.hasNext()) {
          visit(node.opt(keys.next()))
        }
        return
      }
      if (node is JSONArray) {
        for (index in 0 until node.length()) {
          visit(node.opt(index))
        }
      }
    }

    visit(obj)
    // The same group can be reached at several depths, so repeated (category, pid) pairs are
    // dropped.
    return groups.distinct()
  }

  private fun parseXueqiuWatchStocks(str: String): List<WatchStock> {
    val obj: JSONObject = runCatching({ JSONObject(str) }).getOrNull() ?: return emptyList()
    val stocks: ArrayList<WatchStock> = ArrayList()

    fun visit(node: Any?) {
      if (node is JSONObject) {
        val stock: WatchStock? = xueqiuStockFrom(node)
        if (stock != null) {
          stocks.add(stock)
        }
        val keys: Iterator<String> = node.keys()
        while (keys.hasNext()) {
          visit(node.opt(keys.next()))
        }
      } else if (node is JSONArray) {
        for (index in 0 until node.length()) {
          visit(node.opt(index))
        }
      }
    }

    visit(obj)
    // Matched objects are still walked into, so nested duplicates can occur. The first stock per
    // normalized symbol is kept.
    return stocks.distinctBy({ normalizeStockSymbol(it.symbol) })
  }

  private fun persistChartAsync(chart: StockChart) {
    // Charts without points are never cached.
    if (chart.points.isNotEmpty()) {
      // The cache key has the form "<normalized symbol>:<period>", so each period of a symbol has
      // its own entry.
      val cacheId: String = "${normalizeStockSymbol(chart.symbol)}:${chart.period}"
      val sequence: Long = cacheWriteSequence.incrementAndGet()
      // The sequence is recorded before the write is launched, so the map always holds the newest
      // request number for each key.
      latestChartCacheWrites[cacheId] = sequence
      ApiClient.cacheWriteScope.launch { writeChartCache(cacheId, sequence, chart) }
    }
  }

  private fun persistHealthyMonitorSnapshot(items: List<CubeSummary>) {
    if (items.isNotEmpty()) {
      // The snapshot is saved only when every item is "ok", so a run with any failure never
      // replaces the last healthy snapshot.
      if (items.all({ it.status == "ok" })) {
        val array: JSONArray = JSONArray()
        for (summary in items) {
          array.put(
            JSONObject()
              .put("symbol", summary.symbol)
              .put("name", summary.name)
              .put("status", summary.status)
              .put("lastCheckedAt", summary.lastCheckedAt ?: JSONObject.NULL)
              .put("holdingCount", summary.holdingCount)
              .put("totalWeight", summary.totalWeight)
              .put("rebalanceCount", summary.rebalanceCount)
              .put("todayRebalanceCount", summary.todayRebalanceCount)
              .put("todayRebalanceSummary", summary.todayRebalanceSummary)
              .put("latestRebalanceAt", summary.latestRebalanceAt ?: JSONObject.NULL)
              .put("sourceType", summary.sourceType)
              .put("consecutiveFailures", summary.consecutiveFailures)
              .put("lastSuccessAt", summary.lastSuccessAt ?: JSONObject.NULL)
              .put("relayStatus", summary.relayStatus)
              .put("relayObservedAt", summary.relayObservedAt ?: JSONObject.NULL),
          )
        }
        // apply() commits in memory right away and writes to disk in the background.
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString(monitorSnapshotKey(), array.toString())
        editor.apply()
      }
    }
  }

  public companion object {
    /**
     * These are lateinit, so any use before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cacheWriteScope: CoroutineScope

    private lateinit var cacheWriteSequence: AtomicLong

    private lateinit var latestChartCacheWrites: ConcurrentHashMap<String, Long>
  }
}
