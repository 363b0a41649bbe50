package com.quanolin.app

import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class ApiClient {

    private fun parseCubes(array: JSONArray): List<CubeSummary> =
        (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            // Blank timestamps become null rather than empty strings, and a missing name falls
            // back to the symbol.
            CubeSummary(
                item.optString("symbol"),
                item.optString("name", item.optString("symbol")),
                item.optString("status", "unknown"),
                item.optString("lastCheckedAt").takeUnless { it.isBlank() },
                item.optInt("holdingCount"),
                item.optDouble("totalWeight"),
                item.optInt("rebalanceCount"),
                item.optInt("todayRebalanceCount"),
                item.optString("todayRebalanceSummary"),
                item.optString("latestRebalanceAt").takeUnless { it.isBlank() },
                item.optString("sourceType", "xueqiu_followed"),
                item.optInt("consecutiveFailures"),
                item.optString("lastSuccessAt").takeUnless { it.isBlank() },
                item.optString("relayStatus", "unknown"),
                item.optString("relayObservedAt").takeUnless { it.isBlank() }
            )
        }

    internal fun parseMarketInstrument(obj: JSONObject): MarketInstrument =
        MarketInstrument(
            obj.optString("symbol"),
            obj.optString("name"),
            obj.optString("nameEn"),
            obj.optString("exchange"),
            obj.optString("region"),
            obj.optString("assetType")
        )

    internal fun parseMarketInstruments(array: JSONArray): List<MarketInstrument> =
        (0 until array.length()).map { index -> parseMarketInstrument(array.getJSONObject(index)) }

    internal fun parseMarketSnapshots(array: JSONArray): List<MarketSnapshot> =
        (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            MarketSnapshot(
                normalizeStockSymbol(item.optString("symbol")),
                item.optString("dataset").lowercase(Locale.ROOT),
                item.optString("period").lowercase(Locale.ROOT),
                item.optLong("generation"),
                item.optString("sourceAt"),
                item.optString("serverAt"),
                item.optString("status", "ready"),
                item.optString("capability", "supported"),
                // The payload may be an object or an array; keep it as raw JSON text.
                item.optJSONObject("payload")?.toString()
                    ?: item.optJSONArray("payload")?.toString()
                    ?: "{}"
            )
        }

    internal fun parseOrderBook(obj: JSONObject, symbol: String): OrderBook {
        val levels = obj.optJSONArray("levels") ?: JSONArray()
        // Missing levels give an empty book, but the symbol check below still runs and throws
        // IllegalStateException on a mismatch.
        val book = OrderBook(
            obj.optString("symbol"),
            (0 until levels.length()).map { index ->
                val level = levels.getJSONObject(index)
                OrderBookLevel(
                    level.optString("level"),
                    level.optDouble("bidPrice"),
                    level.optDouble("bidVolume"),
                    level.optDouble("askPrice"),
                    level.optDouble("askVolume")
                )
            },
            obj.optString("message")
        )
        // Reject a response that belongs to a different symbol than the one requested.
        check(normalizeStockSymbol(book.symbol) == normalizeStockSymbol(symbol)) {
            "\u4e94\u6863\u6807\u7684\u6821\u9a8c\u5931\u8d25"
        }
        return book
    }

    internal fun parseProfile(raw: String): XueqiuProfile {
        // A blank body parses as an empty object, giving loggedIn false and empty strings.
        val obj = JSONObject(raw.ifBlank { "{}" })
        return XueqiuProfile(
            obj.optBoolean("loggedIn"),
            obj.optString("accountId"),
            obj.optString("accountToken"),
            obj.optString("userId"),
            obj.optString("screenName"),
            obj.optString("description"),
            obj.optString("avatarUrl")
        )
    }

    private fun parseRebalanceDetails(array: JSONArray): List<RebalanceTrade> =
        (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            RebalanceTrade(
                item.optString("action"),
                item.optString("stockName"),
                item.optString("stockSymbol"),
                item.optDouble("previousWeight"),
                item.optDouble("targetWeight"),
                item.optDouble("weightChange"),
                item.optDouble("price")
            )
        }

    /**
     * When those keys are absent, alerts default to enabled with a 30-minute cooldown.
     */
    internal fun parseStockAlert(obj: JSONObject): StockAlert =
        StockAlert(
            obj.optString("id"),
            obj.optString("symbol"),
            obj.optString("alertType"),
            obj.optDouble("thresholdValue"),
            obj.optBoolean("enabled", true),
            obj.optInt("cooldownMinutes", 30),
            obj.optString("lastTriggeredAt").takeUnless { it.isBlank() }
        )

    internal fun parseStockChart(obj: JSONObject, symbol: String, requestedPeriod: String): StockChart {
        val points = obj.optJSONArray("points") ?: JSONArray()
        // The requested period is used only when the response has no period key. A returned period
        // wins and decides the five-day handling below.
        val period = obj.optString("period", requestedPeriod)
        val chartPoints = (0 until points.length()).map { index ->
            val point = points.getJSONObject(index)
            StockChartPoint(
                point.optString("time"),
                point.optDouble("open"),
                point.optDouble("close"),
                point.optDouble("high"),
                point.optDouble("low"),
                point.optDouble("volume")
            )
        }
        val chart = StockChart(
            obj.optString("symbol"),
            period,
            if (period == "five_day") {
                // Five-day points are first cut to the last five trading days, then downsampled.
                // Other periods keep every point.
                downsampleFiveDayChartPoints(lastFiveTradingDaysChartPoints(chartPoints))
            } else {
                chartPoints
            },
            obj.optString("message")
        )
        // Reject a response that belongs to a different symbol than the one requested.
        check(normalizeStockSymbol(chart.symbol) == normalizeStockSymbol(symbol)) {
            "\u884c\u60c5\u6807\u7684\u6821\u9a8c\u5931\u8d25"
        }
        return chart
    }

    internal fun parseTag(obj: JSONObject): WatchlistTag =
        WatchlistTag(
            obj.optString("id"),
            obj.optString("name"),
            obj.optString("color", "#146CCF"),
            obj.optInt("sortOrder")
        )

    internal fun parseTagSuggestions(array: JSONArray): List<WatchlistTagSuggestion> =
        activeWatchlistTagSuggestions(
            (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                WatchlistTagSuggestion(
                    item.optString("name"),
                    item.optString("color", "#146CCF"),
                    item.optString("reason")
                )
            }
        )

    private fun parseTags(array: JSONArray): List<WatchlistTag> =
        activeWatchlistTags((0 until array.length()).map { index -> parseTag(array.getJSONObject(index)) })

    internal fun parseWatchStock(obj: JSONObject): WatchStock {
        val symbol = obj.optString("symbol")
        // The name falls back to the symbol before displayStockName sees it.
        val name = displayStockName(obj.optString("symbol"), obj.optString("name", obj.optString("symbol")))
        val exchange = obj.optString("exchange")
        // Missing numeric fields become NaN from optDouble rather than 0.
        val current = obj.optDouble("current")
        val change = obj.optDouble("change")
        val percent = obj.optDouble("percent")
        val open = obj.optDouble("open")
        val high = obj.optDouble("high")
        val low = obj.optDouble("low")
        val lastClose = obj.optDouble("lastClose")
        val volume = obj.optDouble("volume")
        val amount = obj.optDouble("amount")
        val turnoverRate = obj.optDouble("turnoverRate")
        val peTtm = obj.optDouble("peTtm")
        val peDynamic = obj.optDouble("peDynamic")
        val peStatic = obj.optDouble("peStatic")
        val marketCapital = obj.optDouble("marketCapital")
        val amplitude = obj.optDouble("amplitude")
        val assetType = obj.optString("assetType", "unknown")
        val tradingStatus = obj.optString("tradingStatus", "unknown")
        val marketStatus = obj.optString("marketStatus")
        // A quote counts as reliable unless the response says otherwise.
        val quoteReliable = obj.optBoolean("quoteReliable", true)
        val updatedAt = obj.optString("updatedAt").takeUnless { it.isBlank() }
        // Deprecated default tags are dropped instead of being shown.
        val tag = obj.optJSONObject("tag")
            ?.let { parseTag(it) }
            ?.takeUnless { isDeprecatedDefaultWatchlistTagName(it.name) }
        val sortOrder = obj.optInt("sortOrder", 0)
        return WatchStock(
            symbol, name, exchange, current, change, percent, open, high, low,
            lastClose, volume, amount, turnoverRate, peTtm, peDynamic, peStatic, marketCapital,
            amplitude, assetType, tradingStatus, marketStatus, quoteReliable, updatedAt, tag, sortOrder
        )
    }

    internal fun parseWatchlist(raw: String): List<WatchStock> {
        // Text that is not a JSON array, including a blank string, throws JSONException here.
        val array = JSONArray(raw)
        val stocks = sanitizeWatchStockTags(
            (0 until array.length()).map { index -> parseWatchStock(array.getJSONObject(index)) }
        )
        // The quote memory receives the tag-sanitized list, not the raw parse.
        putQuoteMemoryBatch(stocks)
        return stocks
    }

    private fun parseWatchlistFilterPreference(obj: JSONObject): WatchlistFilterPreference {
        // Blank board names are dropped and duplicates collapse in the set. A missing array gives
        // an empty set.
        val boards = obj.optJSONArray("boards")?.let { array ->
            (0 until array.length()).map { index -> array.optString(index) }
                .filterNot { it.isBlank() }
                .toSet()
        } ?: emptySet()
        return WatchlistFilterPreference(
            boards,
            nullableDouble(obj, "minPrice"),
            nullableDouble(obj, "maxPrice"),
            nullableDouble(obj, "minPercent"),
            nullableDouble(obj, "maxPercent"),
            nullableDouble(obj, "minAmount"),
            nullableDouble(obj, "minTurnover"),
            nullableDouble(obj, "minAmplitude"),
            nullableDouble(obj, "minMarketCapital")
        )
    }

    private fun parseWatchlistSortPreferenceList(raw: String): Map<String, WatchlistSortPreference> =
        runCatching {
            // Any malformed entry makes the whole list fall back to an empty map rather than a
            // partial one.
            val array = JSONArray(raw.ifBlank { "[]" })
            (0 until array.length()).map { index -> array.getJSONObject(index) }.associate { item ->
                val group = item.optString("group").ifBlank { "\u6caa\u6df1" }
                // An unknown or missing field name falls back to Custom instead of failing the
                // whole list.
                val field = runCatching { WatchlistSortField.valueOf(item.optString("field", "Custom")) }
                    .getOrDefault(WatchlistSortField.Custom)
                // Direction defaults to descending for Percent and ascending for every other
                // field. When a group repeats, the last entry wins.
                group to WatchlistSortPreference(field, item.optBoolean("ascending", field != WatchlistSortField.Percent))
            }
        }.getOrDefault(emptyMap())

    private fun parseWatchlistSortPreferenceMap(raw: String): Map<String, WatchlistSortPreference> =
        runCatching {
            val obj = JSONObject(raw)
            obj.keys().asSequence().associateWith { key ->
                val item = obj.optJSONObject(key) ?: JSONObject()
                val field = runCatching { WatchlistSortField.valueOf(item.optString("field", "Custom")) }
                    .getOrDefault(WatchlistSortField.Custom)
                WatchlistSortPreference(field, item.optBoolean("ascending", field != WatchlistSortField.Percent))
            }
        }.getOrDefault(emptyMap())

    internal fun parseWatchlistSync(raw: String): WatchlistSync {
        // A bare array is a plain watchlist rather than a sync result object.
        if (raw.trim().startsWith("[")) {
            val stocks = parseWatchlist(raw)
            // Here the status comes from the list itself: an empty array gives no_stocks, anything
            // else gives synced.
            return WatchlistSync(
                if (stocks.isEmpty()) "no_stocks" else "synced",
                if (stocks.isEmpty()) {
                    "\u5df2\u767b\u5f55\u96ea\u7403\uff0c\u4f46\u6682\u65f6\u6ca1\u6709\u8bfb\u5230\u81ea\u9009\u80a1"
                } else {
                    "\u5df2\u540c\u6b65 ${stocks.size} \u53ea\u81ea\u9009\u80a1"
                },
                stocks
            )
        }
        val obj = JSONObject(raw.ifBlank { "{}" })
        // A blank body, or one without a status, reads as fetch_failed with no stocks.
        val status = obj.optString("status", "fetch_failed")
        val message = obj.optString(
            "message",
            "\u6682\u65f6\u65e0\u6cd5\u540c\u6b65\u81ea\u9009\u80a1\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        )
        // The stocks array is reserialized and passed through parseWatchlist, so this path also
        // sanitizes tags and fills the quote memory, just like the bare-array path.
        val stocks = parseWatchlist(obj.optJSONArray("stocks")?.toString() ?: "[]")
        return WatchlistSync(
            status,
            message,
            stocks,
            obj.optString("updatedAt").takeUnless { it.isBlank() },
            obj.optString("diagnostics")
        )
    }
}
