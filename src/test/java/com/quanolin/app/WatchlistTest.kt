/*
 * Drives MainActivity's watchlist page under Robolectric against the HTTP server of the
 * StandInBackend rule, and checks what the page shows against what that server returns. Most tests
 * first fix the server clock and bind an account through freezeClockAndBind, then launch the
 * activity and wait for its seven rows. They act through Compose test tags and texts. Expected
 * values come from the server itself: standInWatchlist reads the bound account's quotes, and the
 * server state's orders list records reorder requests. The duplicate-code test skips the server
 * and sets WatchlistSearchScreen as the activity's content directly.
 */
package com.quanolin.app

import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/**
 * The 自选 page from MainActivity against the stand-in: sync, the sync error guide, the
 * market tabs, sorting by change, drag-reordering and search, a failed one and a code listed twice
 * among the results. A tall screen keeps every row composed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class WatchlistTest {
    /**
     * Lower order means outer in JUnit rule ordering, so the backend runs before the compose rule
     * starts and is still running while that rule tears down.
     */
    @get:Rule(order = 0)
    val backend = StandInBackend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun syncShowsTheAccountsStocksWithTheirPrices() {
        freezeClockAndBind()
        ActivityScenario.launch(MainActivity::class.java).use {
            val quotes = standInWatchlist()
            // The wait uses the server's own count, so this test follows whatever list the server
            // holds instead of assuming seven.
            compose.waitForRows(quotes.size)
            // Order counts here as well as membership: before any sort is picked, rows must appear
            // in the server's order.
            assertEquals(quotes.map { it.getString("symbol") }, compose.rowSymbols())
            quotes.forEach { quote ->
                val symbol = quote.getString("symbol")
                assertEquals(formatPrice(quote.getDouble("current")), textOf("watch-price-$symbol"))
            }
        }
    }

    @Test
    fun expiredCredentialShowsTheAppsGuideInsteadOfRows() {
        // Set the status before binding and launching, so the very first sync already receives it;
        // the page must then show the guide text and no rows.
        backend.control("""{"watchlistStatus": "credential_expired"}""")
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("请先到“我的”绑定雪球账号，绑定成功后会自动同步自选股。")
            assertTrue(compose.rowSymbols().isEmpty())
        }
    }

    @Test
    fun hongKongTabShowsOnlyTheRowsTheCodeGroupsThere() {
        freezeClockAndBind()
        ActivityScenario.launch(MainActivity::class.java).use {
            val all = compose.waitForRows(7)
            compose.onNodeWithTag("watch-market-tab-港股", useUnmergedTree = true).performClick()
            compose.waitForIdle()
            // The expected rows come from the app's own stockMarketGroup, applied to each row
            // rebuilt by rowStock. The test therefore follows the grouping rule rather than a
            // fixed list of codes.
            val expected = all.filter { stockMarketGroup(rowStock(it)) == "港股" }
            assertEquals(expected, compose.rowSymbols())
            // An empty group passes only if the page also shows its empty-group message.
            if (expected.isEmpty()) compose.onNodeWithText("这个分组暂无股票").assertExists()
        }
    }

    @Test
    fun sortingByChangeReordersTheRowsAndSurvivesARestart() {
        freezeClockAndBind()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        val custom = compose.waitForRows(7)
        compose.onNodeWithTag("watch-header-percent", useUnmergedTree = true).performClick()
        compose.waitForIdle()
        val byChange = standInWatchlist().sortedByDescending { it.getDouble("percent") }.map { it.getString("symbol") }
        // Guards against a pass that proves nothing: if the server's order already ran by
        // descending percent, the click would show nothing.
        assertNotEquals(custom, byChange)
        assertEquals(byChange, compose.rowSymbols())
        // Closing and relaunching checks that the chosen sort is kept across an activity restart.
        scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForRows(7)
            assertEquals(byChange, compose.rowSymbols())
        }
    }

    @Test
    fun dragReorderReachesTheStandInsOrder() {
        freezeClockAndBind()
        ActivityScenario.launch(MainActivity::class.java).use {
            val before = compose.waitForRows(7)
            // Switches the list into its reordering mode before the drag.
            compose.onNodeWithText("排序", useUnmergedTree = true).performClick()
            compose.waitForIdle()
            val first = compose.onNodeWithTag("watch-stock-row-${before[0]}", useUnmergedTree = true)
            val height = first.fetchSemanticsNode().size.height.toFloat()
            first.performTouchInput {
                down(center)
                // The pause between the press and the first move keeps the hold apart from the
                // drag.
                advanceEventTime(800)
                // Six moves of a third of a row height add up to two row heights, so the first row
                // ends below the next two. With rows A to G the order becomes B, C, A, D, E, F, G,
                // which matches expected below.
                repeat(6) { moveBy(androidx.compose.ui.geometry.Offset(0f, height / 3f)) }
                up()
            }
            compose.waitForIdle()
            val expected = listOf(before[1], before[2], before[0]) + before.drop(3)
            // The new order reaches the server asynchronously, so poll until the last recorded
            // order has kind stocks before reading its ids.
            compose.waitUntil(timeoutMillis = 10_000) {
                val orders = backend.state().getJSONArray("orders")
                orders.length() > 0 && orders.getJSONObject(orders.length() - 1).getString("kind") == "stocks"
            }
            val orders = backend.state().getJSONArray("orders")
            val ids = orders.getJSONObject(orders.length() - 1).getJSONArray("ids")
            assertEquals(expected, (0 until ids.length()).map { ids.getString(it) })
            // The server's quote list must now come back in the dragged order as well.
            assertEquals(expected, standInWatchlist().map { it.getString("symbol") })
        }
    }

    @Test
    fun searchFindsAStockByCodeAndAnEmptyQueryShowsThePrompt() {
        freezeClockAndBind()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForRows(7)
            compose.onNodeWithTag("watch-action-search", useUnmergedTree = true).performClick()
            compose.waitForIdle()
            compose.onNodeWithText("请输入搜索关键词").assertExists()
            // Submitting an empty query must leave the prompt in place and start no search.
            compose.onNodeWithTag("watchlist-search-submit").performClick()
            compose.onNodeWithText("请输入搜索关键词").assertExists()
            compose.onNodeWithTag("watchlist-search-input").performTextInput("00700")
            compose.onNodeWithTag("watchlist-search-submit").performClick()
            compose.waitUntil(timeoutMillis = 10_000) {
                // The query 00700 is expected to yield a result tagged with the HK prefix.
                compose.onAllNodesWithTag("search-result-HK00700").fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText("腾讯控股", useUnmergedTree = true).assertExists()
        }
    }

    @Test
    fun aFailedSearchShowsNoResultsOfTheQueryBefore() {
        freezeClockAndBind()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForRows(7)
            compose.onNodeWithTag("watch-action-search", useUnmergedTree = true).performClick()
            compose.onNodeWithTag("watchlist-search-input").performTextInput("00700")
            compose.onNodeWithTag("watchlist-search-submit").performClick()
            compose.waitUntil(timeoutMillis = 10_000) {
                compose.onAllNodesWithTag("search-result-HK00700").fetchSemanticsNodes().isNotEmpty()
            }
            // The failure is switched on only after the first search has shown results. The check
            // below can then prove that those earlier results are cleared when the next search
            // fails with HTTP 503.
            backend.control("""{"failPaths": {"/api/v2/market/search": 503}}""")
            compose.onNodeWithTag("watchlist-search-input").performTextReplacement("600519")
            compose.onNodeWithTag("watchlist-search-submit").performClick()
            compose.waitUntil(timeoutMillis = 10_000) {
                compose.onAllNodesWithText("没有找到结果").fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithTag("search-result-HK00700").assertDoesNotExist()
        }
    }

    @Test
    fun searchResultsNamingOneCodeTwiceAreBothListed() {
        // No account is bound here; the search screen is driven with fixed results.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The server may list a code both bare and with its market prefix.
            val results = listOf("600519", "SH600519").map { MarketInstrument(it, "贵州茅台", "Kweichow Moutai", "SSE", "CN", "stock") }
            scenario.onActivity { activity ->
                activity.setContent {
                    // Replaces the activity's content with the search screen alone, so the results
                    // come from the list above and not from the server.
                    WatchlistSearchScreen(Modifier, results, false, emptySet(), { _, _, _ -> }, {}, {})
                }
            }
            compose.onNodeWithTag("watchlist-search-input").performTextInput("600519")
            compose.onNodeWithTag("watchlist-search-submit").performClick()
            // A count of two asserts that the bare code and the prefixed code each render under
            // the tag search-result-SH600519.
            assertEquals(2, compose.onAllNodesWithTag("search-result-SH600519").fetchSemanticsNodes().size)
        }
    }

    private fun freezeClockAndBind() {
        // Gives the server a fixed clock, so the quotes it serves do not depend on when the test
        // runs.
        backend.control("""{"clock": "2026-12-16T10:30:00+08:00"}""")
        backend.bindAccount()
    }

    /** The stand-in's own rows for the bound account, read with the account's token. */
    private fun standInWatchlist(): List<JSONObject> {
        // Uses the first account in the server state, the one bound by freezeClockAndBind.
        val account = backend.state().getJSONArray("accounts").getJSONObject(0)
        val connection = URL(backend.url + "/api/watchlist/quotes").openConnection() as HttpURLConnection
        connection.setRequestProperty("X-QuanoLin-User", account.getString("accountId"))
        connection.setRequestProperty("X-QuanoLin-Token", account.getString("token"))
        // Reads the server directly, bypassing the app, so expectations never come from the code
        // under test.
        val stocks: JSONArray = JSONObject(connection.inputStream.bufferedReader().readText()).getJSONArray("stocks")
        return (0 until stocks.length()).map { stocks.getJSONObject(it) }
    }

    private fun rowStock(symbol: String): WatchStock {
        val quote = standInWatchlist().first { it.getString("symbol") == symbol }
        // Fills the fields the quote does not carry with zeros, an empty market status and null,
        // and takes the rest from the server's quote for that symbol.
        return WatchStock(
            symbol = symbol, name = quote.getString("name"), exchange = quote.optString("exchange"),
            current = quote.getDouble("current"), change = quote.getDouble("change"), percent = quote.getDouble("percent"),
            volume = 0.0, amount = 0.0, assetType = quote.optString("assetType"),
            tradingStatus = quote.optString("tradingStatus"), marketStatus = "", updatedAt = null,
        )
    }

    /**
     * waitUntil throws a timeout exception after ten seconds if the text never appears, failing
     * the test.
     */
    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Joins with no separator every text that allTexts collects from the unmerged node, so a price
     * split across several texts compares as one string.
     */
    private fun textOf(tag: String): String = compose.onNodeWithTag(tag, useUnmergedTree = true).fetchSemanticsNode()
        .let { node -> allTexts(node).joinToString("") }
}
