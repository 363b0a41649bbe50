/*
 * Opens the monitor tab of MainActivity with cube lists set through backend control(). Layout
 * order is checked by comparing the on-screen bounds of text nodes, since a symbol can appear more
 * than once. lastBounds and symbolsBetween pick nodes by vertical position. get reads the backend
 * directly with the bound account's headers to learn the expected holdings and trades. The relay
 * tests start CubeRelayService through Robolectric and call planRebalanceNotifications without the
 * UI.
 */
package com.quanolin.app

import android.app.Application
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant

/**
 * From MainActivity against the stand-in: the 监控 tab with the account's followed cubes,
 * a cube's detail, a failed cube's status, the background relay's heartbeat and its first pass over
 * many rebalances.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class MonitorTest {
    @get:Rule(order = 0)
    val backend = StandInBackend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun monitorListsTodaysRebalanceFirstAndOpensCubeDetail() {
        // Only ZH000001 has a rebalance today; the stand-in lists it last.
        backend.control("""{"xueqiuCubes":["ZH000002","ZH000003","ZH000001"]}""")
        openMonitor()
        compose.onNodeWithText("本日调仓优先").assertExists()
        // The cards are the lowest occurrence of each symbol (the today strip shows it above too).
        val cards = listOf("ZH000001", "ZH000002", "ZH000003").associateWith { lastBounds(hasText(it)) }
        // A smaller top is higher on screen, so ZH000001's card must sit above both other cards.
        assertTrue(cards.getValue("ZH000001").top < cards.getValue("ZH000002").top)
        assertTrue(cards.getValue("ZH000001").top < cards.getValue("ZH000003").top)

        // Clicks the lowest ZH000001 node, which is its card rather than the strip above.
        compose.onAllNodes(hasText("ZH000001"), useUnmergedTree = true).run {
            get(fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index)
        }.performClick()
        waitForNode(hasText("历史调仓"))

        // Maps each holding's symbol to its weight as the backend reports it, for checking the
        // order shown.
        val holdings = get("/api/cubes/ZH000001/holdings").let { JSONArray(it) }
        val weights = (0 until holdings.length()).associate {
            holdings.getJSONObject(it).getString("stockSymbol") to holdings.getJSONObject(it).getDouble("weight")
        }
        val events = JSONArray(get("/api/cubes/ZH000001/rebalances"))
        // Collects every trade's stock symbol across all rebalances in the backend's order, which
        // the history must match.
        val trades = (0 until events.length()).flatMap { e ->
            val details = events.getJSONObject(e).getJSONArray("details")
            (0 until details.length()).map { details.getJSONObject(it).getString("stockSymbol") }
        }
        // Waits until the section between the two titles shows as many symbols as there are
        // holdings; trades are in the search set so any that appear in that section are counted
        // too.
        compose.waitUntil(timeoutMillis = 10_000) { symbolsBetween(weights.keys + trades, "当前持仓", "历史调仓").size == weights.size }
        val shownHoldings = symbolsBetween(weights.keys, "当前持仓", "历史调仓")
        assertEquals(weights.keys, shownHoldings.toSet())
        val shownWeights = shownHoldings.map { weights.getValue(it) }
        // The shown weights must be non-increasing, heaviest holding first.
        assertEquals(shownWeights.sortedDescending(), shownWeights)
        // The rebalance history lists every trade, newest rebalance first.
        compose.waitUntil(timeoutMillis = 10_000) { symbolsBetween(trades.toSet(), "历史调仓", null).size == trades.size }
        assertEquals(trades, symbolsBetween(trades.toSet(), "历史调仓", null))

        // A holding opens its stock's detail page.
        val first = shownHoldings.first()
        // Clicks the topmost node with that text, the one in the holdings list above the history.
        compose.onAllNodes(hasText(first), useUnmergedTree = true).run {
            get(fetchSemanticsNodes().withIndex().minBy { it.value.boundsInRoot.top }.index)
        }.performClick()
        // The stock's detail page is recognised by a text containing the symbol followed by " · ".
        waitForNode(hasText("$first · ", substring = true))
    }

    @Test
    fun failedCubeShowsTheStatusText() {
        backend.bindAccount()
        // Only ZH000002 is marked fetch_failed; the account is already bound, so openMonitor is
        // told not to bind again.
        backend.control("""{"cubeStatus":{"ZH000002":"fetch_failed"}}""")
        openMonitor(bind = false)
        val message = "上次没有从雪球确认到可信组合数据，暂不作为有效监控结果展示。"
        waitForNode(hasText(message))
        // Exactly one card may show the message.
        assertEquals(1, compose.onAllNodes(hasText(message), useUnmergedTree = true).fetchSemanticsNodes().size)
        // The message sits on ZH000002's card: below its title and above the next card's.
        val top = lastBounds(hasText(message)).top
        val own = lastBounds(hasText("ZH000002")).top
        // Only cards below ZH000002's title bound the message from below.
        val others = listOf("ZH000001", "ZH000003").map { lastBounds(hasText(it)).top }.filter { it > own }
        assertTrue(top > own && others.all { top < it })
    }

    @Test
    fun relayServiceStartedByTheAppPostsAHeartbeat() {
        openMonitor()
        val application = ApplicationProvider.getApplicationContext<Application>()
        // Drains Robolectric's queue of started services until it returns null, looking for a
        // CubeRelayService start.
        val started = generateSequence { shadowOf(application).nextStartedService }
            .any { it.component?.className == CubeRelayService::class.java.name }
        assertTrue("the app did not start CubeRelayService", started)

        // A separate instance built by Robolectric; calling runRelayPass directly must add exactly
        // one heartbeat for the bound account.
        val service = Robolectric.buildService(CubeRelayService::class.java).create().get()
        val before = heartbeats().size
        runBlocking { service.runRelayPass() }
        assertEquals(before + 1, heartbeats().size)
    }

    @Test
    fun theFirstPassRecordsEveryRebalanceSoNoneIsLaterNotifiedAsNew() {
        val now = Instant.parse("2026-12-16T02:30:00Z")
        // 120 events with distinct keys, all sharing one timestamp.
        val events = (1..120).map { RebalanceEvent("ZH000001:$it", "ZH000001", "2026-01-01T02:00:00Z", "调仓 $it", false) }
        // The first pass starts from three empty sets. Its baselineKeys then fill all three sets
        // for the second pass, which must yield no candidates.
        val baseline = planRebalanceNotifications(events, emptySet(), emptySet(), emptySet(), now)
        val seen = baseline.baselineKeys
        assertEquals(emptyList<RebalanceEvent>(), planRebalanceNotifications(events, seen, seen, seen, now).candidates)
    }

    /**
     * Counts only heartbeats that carry the bound account's id.
     */
    private fun heartbeats() = backend.state().getJSONArray("heartbeats").let { beats ->
        (0 until beats.length()).map { beats.getJSONObject(it) }.filter { it.getString("accountId") == account().getString("accountId") }
    }

    private fun openMonitor(bind: Boolean = true) {
        if (bind) backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java)
        // Waits for the tab's tag to exist before clicking, since the bottom navigation is
        // composed only after launch.
        waitForNode(SemanticsMatcher.expectValue(androidx.compose.ui.semantics.SemanticsProperties.TestTag, "bottom-nav-monitor"))
        compose.onNodeWithTag("bottom-nav-monitor").performClick()
        listOf("ZH000001", "ZH000002", "ZH000003").forEach { waitForNode(hasText(it)) }
    }

    /** The symbols shown as their own text below the title [from] and above the title [to], in reading order. */
    private fun symbolsBetween(symbols: Set<String>, from: String, to: String?): List<String> {
        val start = lastBounds(hasText(from)).bottom
        // Without a to title, the range runs to the bottom of the screen.
        val end = to?.let { lastBounds(hasText(it)).top } ?: Float.MAX_VALUE
        // Each node whose whole text equals a symbol adds one entry, so a symbol shown twice in
        // range appears twice. Entries are sorted by top, then left, which gives reading order.
        return symbols.flatMap { symbol ->
            compose.onAllNodes(hasText(symbol, substring = false), useUnmergedTree = true).fetchSemanticsNodes()
                .map { symbol to it.boundsInRoot }
        }.filter { (_, bounds) -> bounds.top >= start && bounds.top < end }
            .sortedWith(compareBy({ it.second.top }, { it.second.left }))
            .map { it.first }
    }

    /**
     * Returns the bounds of the lowest matching node; maxBy throws if nothing matches.
     */
    private fun lastBounds(matcher: SemanticsMatcher): Rect =
        compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().maxBy { it.boundsInRoot.top }.boundsInRoot

    private fun waitForNode(matcher: SemanticsMatcher) {
        compose.waitUntil(timeoutMillis = 10_000) {
            compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun account(): JSONObject = backend.state().getJSONArray("accounts").getJSONObject(0)

    /** The stand-in's own answer for the bound account, read without the app. */
    private fun get(path: String): String {
        val account = account()
        // HttpURLConnection's inputStream throws on an error status, so a failed request fails the
        // test.
        val connection = URL(backend.url + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("X-QuanoLin-User", account.getString("accountId"))
        connection.setRequestProperty("X-QuanoLin-Token", account.getString("token"))
        return connection.inputStream.bufferedReader().readText()
    }
}
