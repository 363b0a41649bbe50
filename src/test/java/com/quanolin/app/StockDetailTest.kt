package com.quanolin.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId

/**
 * From MainActivity against the stand-in: the stock detail page (price, charts, order
 * book), its price alerts and the comparison of two watchlist stocks.
 */
@RunWith(RobolectricTestRunner::class)
class StockDetailTest {
    @get:Rule(order = 0)
    val backend = StandInBackend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun stockDetailShowsPriceChartsOfTwoPeriodsAndOrderBook() {
        openWatchlist()
        compose.onNodeWithTag("watch-identity-SH600519", useUnmergedTree = true).performClick()

        val quote = get("/api/stocks/SH600519/quote")
        waitForNode(hasTestTag("stock-detail-price") and hasText(formatPrice(quote.getDouble("current"))))
        // The minute chart's last close, and the best bid of the order book beside it.
        val minute = get("/api/stocks/SH600519/chart?period=minute").getJSONArray("points")
        waitForNode(hasText("最新 " + formatPrice(minute.getJSONObject(minute.length() - 1).getDouble("close"))))
        val bid = get("/api/stocks/SH600519/orderbook").getJSONArray("levels").getJSONObject(0).getDouble("bidPrice")
        waitForNode(hasText(formatPrice(bid)) and hasAnyAncestor(hasTestTag("stock-order-book")))

        compose.onNodeWithTag("stock-chart-period-day").performClick()
        val day = get("/api/stocks/SH600519/chart?period=day").getJSONArray("points")
        val ma5 = (day.length() - 5 until day.length()).map { day.getJSONObject(it).getDouble("close") }.average()
        waitForNode(hasText("MA5 " + formatPrice(ma5)))
    }

    @Test
    fun alertIsSavedListedAndDeletedButNotWithoutThreshold() {
        openWatchlist()
        compose.onNodeWithTag("watch-identity-SH600519", useUnmergedTree = true).performClick()
        waitForNode(hasTestTag("stock-alert-button"))
        compose.onNodeWithTag("stock-alert-button").performClick()
        waitForNode(hasTestTag("stock-alert-dialog"))

        // An empty threshold does not parse: 保存 sends nothing and the dialog stays.
        compose.onNodeWithText("保存").performClick()
        compose.waitForIdle()
        assertEquals(0, alertPosts())
        compose.onNodeWithTag("stock-alert-dialog").assertExists()

        compose.onNode(hasSetTextAction()).performTextInput("5")
        compose.onNodeWithText("保存").performClick()
        waitForNode(hasText("涨幅达到 5.00% · 冷却30分"))
        val alerts = account().getJSONArray("alerts")
        assertEquals(1, alerts.length())
        assertEquals("SH600519", alerts.getJSONObject(0).getString("symbol"))
        assertEquals("percent_above", alerts.getJSONObject(0).getString("alertType"))
        assertEquals(5.0, alerts.getJSONObject(0).getDouble("thresholdValue"), 0.0)

        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(timeoutMillis = 10_000) {
            compose.onAllNodes(hasText("涨幅达到 5.00% · 冷却30分")).fetchSemanticsNodes().isEmpty()
        }
        assertEquals(0, account().getJSONArray("alerts").length())
    }

    // Tall enough for the whole comparison page. (Under Robolectric, a dialog on a screen this tall
    // never settles, so the alert test keeps the default size.)
    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    fun compareOfTwoWatchlistStocksShowsTheirMonthChange() {
        openWatchlist()
        compose.onNodeWithTag("watch-action-compare").performClick()
        compose.onNodeWithTag("watch-stock-row-SH600519").performClick()
        compose.onNodeWithTag("watch-stock-row-SZ000001").performClick()
        compose.onNodeWithTag("compare-start").performClick()

        val items = get("/api/v2/market/compare?symbols=" + URLEncoder.encode("SH600519,SZ000001", "UTF-8"))
            .getJSONObject("data").getJSONArray("items")
        assertEquals(2, items.length())
        val cells = (0 until items.length()).map { index ->
            val text = formatSigned(items.getJSONObject(index).getDouble("monthChangePercent")) + "%"
            waitForNode(hasText(text) and hasAnyAncestor(hasTestTag("compare-metric-month")))
        }
        // The columns keep the order of the compared stocks.
        assertTrue(cells[0].fetchSemanticsNode().boundsInRoot.left < cells[1].fetchSemanticsNode().boundsInRoot.left)
    }

    /**
     * Binds the stand-in's account with its clock at the close of the last weekday, so quotes,
     * charts and order books hold still, then launches the app on the watchlist.
     */
    private fun openWatchlist() {
        var day = LocalDate.now(ZoneId.of("Asia/Shanghai")).minusDays(1)
        while (day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY) day = day.minusDays(1)
        backend.control("""{"clock":"${day}T16:30:00+08:00"}""")
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java)
        waitForNode(hasTestTag("bottom-nav-watchlist"))
        compose.onNodeWithTag("bottom-nav-watchlist").performClick()
        // Every market group reads blank here, so the stocks are listed under 全球 only.
        waitForNode(hasTestTag("watch-market-tab-全球")).performClick()
        waitForNode(hasTestTag("watch-stock-row-SZ000001"))
    }

    private fun waitForNode(matcher: androidx.compose.ui.test.SemanticsMatcher): SemanticsNodeInteraction {
        compose.waitUntil(timeoutMillis = 10_000) {
            compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodes(matcher, useUnmergedTree = true)[0]
    }

    private fun account(): JSONObject = backend.state().getJSONArray("accounts").getJSONObject(0)

    private fun alertPosts(): Int {
        val requests: JSONArray = backend.state().getJSONArray("requests")
        return (0 until requests.length()).map { requests.getJSONObject(it) }
            .count { it.getString("method") == "POST" && it.getString("path") == "/api/v2/alerts" }
    }

    /** The stand-in's own answer for the bound account, read without the app. */
    private fun get(path: String): JSONObject {
        val account = account()
        val connection = URL(backend.url + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("X-QuanoLin-User", account.getString("accountId"))
        connection.setRequestProperty("X-QuanoLin-Token", account.getString("token"))
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }
}
