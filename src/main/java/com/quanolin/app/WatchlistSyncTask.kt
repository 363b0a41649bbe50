/*
 * Reads the user's watchlist on the device using the cookie, posts it to the server, and returns
 * the parsed sync result. An empty read is logged and thrown, so an empty list is never posted.
 */
package com.quanolin.app

import org.json.JSONArray
import org.json.JSONObject

internal class WatchlistSyncTask(
    private val client: ApiClient,
    private val cookie: String,
    private val userId: String,
) {
    suspend fun execute(): WatchlistSync {
        // Counts the distinct non-blank normalized symbols in the cached watchlist and passes the
        // count to the fetch.
        val previousCount = client.marketCache.readWatchlist().asSequence().map { it.normalizeSymbol() }.filter { it.isNotBlank() }.distinct().count()
        val stocks = client.fetchXueqiuWatchlistOnDevice(cookie, userId, previousCount)
        if (stocks.isEmpty()) {
            client.sendClientLog("warn", "watchlist", "手机端未读到雪球自选", "userId=$userId")
            throw IllegalStateException("没有读到雪球自选股，请在雪球页面完成验证后重试")
        }
        val stocksJson = JSONArray().apply {
            // Each stock is sent as an object holding only its symbol, name and exchange.
            stocks.forEach { stock -> put(JSONObject().put("symbol", stock.symbol).put("name", stock.name).put("exchange", stock.exchange)) }
        }
        // The source string carries the number of stocks sent.
        val body = JSONObject().put("stocks", stocksJson).put("source", "android_xueqiu_cookie count=${stocks.size}").toString()
        return client.parseWatchlistSync(client.request("POST", "/api/watchlist/client-sync", body))
    }

    private fun WatchStock.normalizeSymbol(): String {
        return normalizeStockSymbol(symbol)
    }
}
