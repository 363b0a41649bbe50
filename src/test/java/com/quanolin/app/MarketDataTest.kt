/*
 * Drives MainActivity's quote display by steering the backend with control() JSON commands and
 * reading back its state(): requests, open streams, interest records and client logs. launchBound
 * must run first in each test. It binds the account, preselects the 全球 market, fixes the backend
 * clock and keeps the scenario that closeApp closes afterwards. Prices are read from watch-price-
 * nodes and stream cursors from the quanolin preferences. waitFor spaces out backend queries so
 * the Compose test clock keeps advancing.
 */
package com.quanolin.app

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/**
 * Live market data from MainActivity against the stand-in: the start-up bootstrap, the quote
 * stream (pushed quotes, server closes, 410 and module events), the polling fallback when the
 * market hub is off, and the throttled report of a failing stream.
 */
@RunWith(RobolectricTestRunner::class)
class MarketDataTest {
    @get:Rule(order = 0)
    val backend = StandInBackend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Held so closeApp can close whichever launch is current, including relaunches made inside a
     * test.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun closeApp() {
        scenario?.close()
    }

    /**
     * The quanolin preferences file, where the tests read stream cursors and the watchlist
     * snapshot.
     */
    private val prefs get() = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("quanolin", Context.MODE_PRIVATE)

    @Test
    fun bootstrapShowsTheStandInPricesAndKeepsItsCursor() {
        val first = launchBound()
        // The first entry's price is read straight from the backend and formatted with
        // formatPrice, so the test needs no fixed number.
        val expected = standInWatchlist().getJSONObject(0).getDouble("current")
        waitFor { priceText(first) == formatPrice(expected) }
        waitFor { requested("/api/app/bootstrap", 200) }
        // A positive market_stream_cursor shows that the cursor from bootstrap was stored.
        waitFor { prefs.getLong("market_stream_cursor", 0L) > 0L }
    }

    @Test
    fun pushedQuoteChangesTheRowWithoutAReload() {
        val first = launchBound()
        waitFor { openStreams().length() > 0 && priceText(first) != null }
        // The latest interest record must include the first symbol before a push for it can be
        // expected to reach the row.
        assertTrue(interestSymbols().contains(first))
        // Requests made before the push are skipped, so only reloads that follow it count.
        val before = backend.state().getJSONArray("requests").length()
        backend.control("""{"pushQuote": {"symbol": "$first", "current": 4321.09}}""")
        waitFor { priceText(first) == "4321.09" }
        val reloads = requests().drop(before).map { it.getString("path") }
            .filter { it.startsWith("/api/watchlist") || it == "/api/app/bootstrap" }
        assertEquals(emptyList<String>(), reloads)
    }

    @Test
    @Config(qualifiers = "w480dp-h2000dp")
    fun aRestartShowsTheStreamsQuotesFromRoomBeforeTheNetworkAnswers() {
        val first = launchBound()
        waitFor { openStreams().length() > 0 && priceText(first) != null }
        backend.control("""{"pushQuote": {"symbol": "$first", "current": 4321.09}}""")
        // Waits until the pushed price is in the Room watchlist cache, so the relaunches below can
        // read it with the backend stopped.
        waitFor { runBlocking { MarketCache(ApplicationProvider.getApplicationContext()).readWatchlist() }.any { it.current == 4321.09 } }
        scenario?.close()
        backend.stop()

        // Over the start-up snapshot's rows, then alone when there is no snapshot.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Uses compose.waitUntil directly, because waitFor's conditions would query the stopped
        // backend.
        compose.waitUntil(TIMEOUT) { priceText(first) == "4321.09" }
        scenario?.close()
        // Removing the snapshot leaves the Room cache as the only source of the price on the
        // second relaunch.
        prefs.edit().remove("startup_watchlist_snapshot_v1").commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(TIMEOUT) { priceText(first) == "4321.09" }
    }

    @Test
    fun streamClosedByTheServerReconnectsFromItsCursor() {
        launchBound()
        waitFor { openStreams().length() > 0 }
        // The cursor key is computed with marketStreamCursorKey from the open stream's symbol
        // list.
        val key = streamCursorKey()
        waitFor { prefs.getLong(key, 0L) > 0L }
        // The requestId tells the reconnected stream apart from the one the server closes.
        val firstRequest = openStreams().getJSONObject(0).getString("requestId")
        backend.control("""{"closeStreams": true}""")
        waitFor {
            openStreams().let { it.length() > 0 && it.getJSONObject(0).getString("requestId") != firstRequest }
        }
        assertTrue(prefs.getLong(key, 0L) > 0L)
    }

    @Test
    fun streamAnswered410RestartsFromCursorZero() {
        launchBound()
        waitFor { openStreams().length() > 0 }
        val key = streamCursorKey()
        waitFor { prefs.getLong(key, 0L) > 0L }
        backend.control("""{"streamGone": true}""")
        // The -1 default means only a stored 0 passes; a missing key would not count as a reset.
        waitFor { requested("/api/app/stream", 410) && prefs.getLong(key, -1L) == 0L }
        // Once the backend stops answering 410, a new stream must open.
        backend.control("""{"streamGone": false}""")
        waitFor { openStreams().length() > 0 }
    }

    @Test
    fun monitorEventOnTheStreamReloadsTheCubes() {
        launchBound()
        // Waiting for a first cube sync lets the initial cube loads be counted before the event is
        // pushed.
        waitFor { openStreams().length() > 0 && requested("/api/cubes/sync", 200) }
        val before = cubeLoads()
        val accountId = backend.state().getJSONArray("accounts").getJSONObject(0).getString("accountId")
        // The event is addressed to the bound account's id; each later GET /api/cubes counts as a
        // reload.
        backend.control("""{"pushEvent": {"event": "monitor", "data": {"module": "monitor"}, "accountId": "$accountId"}}""")
        waitFor { cubeLoads() > before }
    }

    @Test
    fun disabledMarketHubFallsBackToPollingQuotes() {
        backend.control("""{"marketHubEnabled": false}""")
        launchBound()
        waitFor { requested("/api/watchlist/quotes", 200) }
        // With the hub off, quotes must come from /api/watchlist/quotes and no stream request may
        // appear.
        assertEquals(0, openStreams().length())
        assertTrue(requests().none { it.getString("path") == "/api/app/stream" })
    }

    @Test
    fun failingStreamIsReportedOnceWhileItRetries() {
        backend.control("""{"failPaths": {"/api/app/stream": 503}}""")
        launchBound()
        // Three 503 answers show the app tried the stream at least three times; the wait is twice
        // the default.
        waitFor(20_000) { requests().count { it.getString("path") == "/api/app/stream" && it.getInt("status") == 503 } >= 3 }
        val logs = backend.state().getJSONArray("clientLogs").let { list ->
            (0 until list.length()).map { list.getJSONObject(it) }.filter { it.getString("message") == "实时行情连接中断" }
        }
        // Exactly one client log carries this message despite the repeated failures.
        assertEquals(1, logs.size)
    }

    /**
     * Binds the stand-in's account, fixes its clock on a Saturday so prices stand still, picks the
     * 全球 group (every stock) as the user would, and starts the app.
     */
    private fun launchBound(): String {
        backend.bindAccount()
        // Written before launch so that the app reads the market choice at start-up.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("quanolin_startup_snapshot", Context.MODE_PRIVATE)
            .edit().putString("watchlist_selected_market", "全球").commit()
        backend.control("""{"clock": "2026-12-12T12:00:00+08:00"}""")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Returns the first symbol of the backend's own watchlist, the row the tests follow.
        return standInWatchlist().getJSONObject(0).getString("symbol")
    }

    /**
     * The app's delays run on the test clock, which moves one frame per check; the stand-in is
     * asked at most every 200 ms so that clock keeps its pace between questions.
     */
    private fun waitFor(timeoutMillis: Long = TIMEOUT, condition: () -> Boolean) {
        // askedAt starts at 0, so the first check queries at once. After that, a check within 200
        // ms of the last query returns false without calling condition; checks at 0, 50 and 210 ms
        // query only at 0 and 210.
        var askedAt = 0L
        compose.waitUntil(timeoutMillis) {
            val now = System.nanoTime()
            now - askedAt >= 200_000_000L && condition().also { askedAt = now }
        }
    }

    private fun standInWatchlist(): JSONArray {
        val account = backend.state().getJSONArray("accounts").getJSONObject(0)
        // Reads the watchlist with the account's own id and token headers, bypassing the app; this
        // answer is the reference for expected symbols and prices.
        val connection = URL(backend.url + "/api/watchlist").openConnection() as HttpURLConnection
        connection.setRequestProperty("X-QuanoLin-User", account.getString("accountId"))
        connection.setRequestProperty("X-QuanoLin-Token", account.getString("token"))
        return JSONArray(connection.inputStream.bufferedReader().readText())
    }

    /**
     * Joins a price node's text parts; null while no node carries that symbol's tag.
     */
    private fun priceText(symbol: String): String? =
        compose.onAllNodesWithTag("watch-price-$symbol", useUnmergedTree = true).fetchSemanticsNodes().firstOrNull()
            ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    private fun requests(): List<JSONObject> =
        backend.state().getJSONArray("requests").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }

    private fun requested(path: String, status: Int) =
        requests().any { it.getString("path") == path && it.getInt("status") == status }

    /**
     * Counts only GET requests on exactly /api/cubes, not /api/cubes/sync or per-cube paths.
     */
    private fun cubeLoads() = requests().count { it.getString("method") == "GET" && it.getString("path") == "/api/cubes" }

    private fun openStreams(): JSONArray = backend.state().getJSONArray("streams")

    private fun streamCursorKey(): String {
        val symbols = openStreams().getJSONObject(0).getJSONArray("symbols")
        return marketStreamCursorKey((0 until symbols.length()).map { symbols.getString(it) })
    }

    /**
     * Uses only the latest interest record; an empty list means none has been registered yet.
     */
    private fun interestSymbols(): List<String> {
        val records = backend.state().getJSONArray("interest")
        if (records.length() == 0) return emptyList()
        val symbols = records.getJSONObject(records.length() - 1).getJSONArray("symbols")
        return (0 until symbols.length()).map { symbols.getString(it) }
    }

    private companion object {
        const val TIMEOUT = 10_000L
    }
}
