package com.quanolin.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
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

/**
 * Tags, tag settings, the filter and batch actions, from MainActivity against the
 * stand-in. A tall screen keeps every row composed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class WatchlistTagsTest {
    @get:Rule(order = 0)
    val backend = StandInBackend()

    // A standard test dispatcher runs the app's coroutines on the test's main thread, as the app's
    // composition does, so a save that navigates back afterwards does so on the main thread.
    @OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun aSuggestedTagIsAssignedAndShownAsTheRowsChip() {
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            // waitForRows returns once at least seven rows are composed, after switching to the 全球
            // tab.
            compose.waitForRows(7)
            // No tag exists yet, so "白酒" can only come from the picker's own suggestions.
            compose.onNodeWithTag("watch-tag-SH600519", useUnmergedTree = true).performClick()
            waitForText("白酒")
            // The text can appear in more than one unmerged node, so the first one is clicked.
            compose.onAllNodesWithText("白酒", useUnmergedTree = true).onFirst().performClick()
            // textOf joins all texts under the chip, so the chip must read exactly "白酒".
            compose.waitUntil(timeoutMillis = 10_000) { textOf("watch-tag-SH600519") == "白酒" }
            val tags = account().getJSONArray("tags")
            assertEquals("白酒", tags.getJSONObject(0).getString("name"))
            assertEquals(tags.getJSONObject(0).getString("id"), entry("SH600519").getString("tagId"))
        }
    }

    @Test
    fun aManualTagEqualToTheStocksNameIsRefused() {
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForRows(7)
            compose.onNodeWithTag("watch-tag-SH600519", useUnmergedTree = true).performClick()
            waitForText("新标签")
            // The field is found by its "新标签" label; the typed text is the stock's own name.
            compose.onNode(hasSetTextAndLabel("新标签")).performTextInput("贵州茅台")
            compose.onNodeWithText("添加").performClick()
            waitForText("这个标签不可用，不能与股票名称或代码相同。")
            assertEquals(0, account().getJSONArray("tags").length())
            assertTrue(entry("SH600519").isNull("tagId"))
        }
    }

    @Test
    fun reorderedTagsKeepTheirOrderAfterARestart() {
        backend.bindAccount()
        // Created through the API before launch, so the app loads both tags at start in creation
        // order.
        createTag("价值")
        createTag("趋势")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForRows(7)
            openTagSettings()
            compose.waitUntil(timeoutMillis = 10_000) { tagNamesOnScreen().size == 2 }
            assertEquals(listOf("价值", "趋势"), tagNamesOnScreen())
            // The first "↓" belongs to the top tag, so one click swaps the two.
            compose.onAllNodesWithText("↓", useUnmergedTree = true).onFirst().performClick()
            // The new order is checked on the server by sortOrder, not only on screen.
            compose.waitUntil(timeoutMillis = 10_000) { standInTagNames() == listOf("趋势", "价值") }
        }
        // The second launch is the restart; the settings must come up in the swapped order.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForRows(7)
            openTagSettings()
            compose.waitUntil(timeoutMillis = 10_000) { tagNamesOnScreen().size == 2 }
            assertEquals(listOf("趋势", "价值"), tagNamesOnScreen())
        }
    }

    @Test
    fun aQuickDragOverTwoRowsMovesTheDraggedTag() {
        backend.bindAccount()
        listOf("价值", "趋势", "成长").forEach { createTag(it) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForRows(7)
            openTagSettings()
            compose.waitUntil(timeoutMillis = 10_000) { tagNamesOnScreen().size == 3 }
            val (first, second) = listOf("价值", "趋势").map { compose.onNodeWithText(it, useUnmergedTree = true).fetchSemanticsNode() }
            // rowStride is the vertical distance between two adjacent tag rows.
            val rowStride = second.boundsInRoot.top - first.boundsInRoot.top
            // Both moves arrive before the next frame, so the second reads the order the first made.
            compose.onNodeWithText("价值", useUnmergedTree = true).performTouchInput {
                down(center)
                // Holding 800 ms before moving turns the touch into a long-press drag.
                advanceEventTime(800)
                // Two moves of 1.1 strides total 2.2 strides, so 价值 passes both rows below it: 价值,
                // 趋势, 成长 becomes 趋势, 成长, 价值.
                repeat(2) { moveBy(Offset(0f, rowStride * 1.1f)) }
                up()
            }
            compose.waitUntil(timeoutMillis = 10_000) { standInTagNames() == listOf("趋势", "成长", "价值") }
        }
    }

    @Test
    fun aRetiredTagNameIsRefusedInTagSettingsAndStaysInTheField() {
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForRows(7)
            openTagSettings()
            // The name goes into the "分类名称" field.
            compose.onNode(hasSetTextAndLabel("分类名称")).performTextInput("观察")
            compose.onNodeWithText("+ 添加分类").performClick()
            waitForText("这个标签已停用，请换一个自定义名称。")
            // After the refusal the typed name must still be in the field.
            compose.onNode(hasSetTextAndLabel("分类名称")).assert(hasText("观察"))
            assertEquals(0, account().getJSONArray("tags").length())
        }
    }

    @Test
    fun aMinimumPriceHidesCheaperRowsAndResetBringsThemBack() {
        backend.control("""{"clock": "2026-12-16T10:30:00+08:00"}""")
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            val all = compose.waitForRows(7)
            val dearer = standInWatchlist().filter { it.getDouble("current") >= 100.0 }.map { it.getString("symbol") }
            // At least one row must pass and at least one must fail, so the filter visibly changes
            // the list.
            assertTrue(dearer.size in 1 until all.size)
            compose.onNodeWithTag("watch-action-filter", useUnmergedTree = true).performClick()
            waitForTag("filter-min-price")
            compose.onNodeWithTag("filter-min-price").performTextReplacement("100")
            compose.onNodeWithTag("filter-save").performClick()
            // rowSymbols sorts by position from the top, so the screen must match dearer in its
            // exact order.
            compose.waitUntil(timeoutMillis = 10_000) { compose.rowSymbols() == dearer }
            // The minimum price must be saved on the server, not only applied on screen.
            assertEquals(100.0, account().getJSONObject("filterPreference").getDouble("minPrice"), 0.0)

            compose.onNodeWithTag("watch-action-filter", useUnmergedTree = true).performClick()
            waitForTag("filter-reset")
            compose.onNodeWithTag("filter-reset").performClick()
            compose.waitUntil(timeoutMillis = 10_000) { compose.rowSymbols() == all }
            // Reset both restores every row and clears minPrice on the server.
            assertTrue(account().getJSONObject("filterPreference").isNull("minPrice"))
        }
    }

    @Test
    fun aFilterTheServerRefusesStaysOnThePageWithItsError() {
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForRows(7)
            // The failure is switched on after the rows load, so only the filter save gets the 500
            // answer.
            backend.control("""{"failPaths": {"/api/watchlist/filter-preference": 500}}""")
            compose.onNodeWithTag("watch-action-filter", useUnmergedTree = true).performClick()
            waitForTag("filter-min-price")
            compose.onNodeWithTag("filter-min-price").performTextReplacement("100")
            compose.onNodeWithTag("filter-save").performClick()
            waitForTag("filter-save-error")
            // The filter form stays open, with its field still present, after the error.
            compose.onNodeWithTag("filter-min-price").assertExists()
            assertTrue(account().getJSONObject("filterPreference").isNull("minPrice"))
        }
    }

    @Test
    fun batchTaggingThreeRowsTagsAllThree() {
        backend.bindAccount()
        // The tag exists before launch, so the batch picker lists it; its id is checked against
        // each row.
        val tagId = createTag("价值").getString("id")
        ActivityScenario.launch(MainActivity::class.java).use {
            val rows = compose.waitForRows(7)
            compose.onNodeWithTag("watch-action-manage", useUnmergedTree = true).performClick()
            // The first three rows by screen position are the ones picked.
            val picked = rows.take(3)
            picked.forEach { compose.onNodeWithTag("watch-stock-row-$it", useUnmergedTree = true).performClick() }
            waitForText("已选 3 只")
            compose.onNodeWithText("设置标签").performClick()
            waitForText("清除标签")
            waitForText("价值")
            compose.onAllNodesWithText("价值", useUnmergedTree = true).onFirst().performClick()
            compose.waitUntil(timeoutMillis = 10_000) { picked.all { textOf("watch-tag-$it") == "价值" } }
            // opt returns JSONObject.NULL for a null tagId and takeIf turns any non-string into
            // null, so unpicked rows must have no tag; the symbol names a failing row.
            rows.forEach { symbol ->
                assertEquals(symbol, if (symbol in picked) tagId else null, entry(symbol).opt("tagId").takeIf { it is String })
            }
        }
    }

    @Test
    // On a taller screen Robolectric never lets this dialog's text fields go idle.
    @Config(qualifiers = "w320dp-h470dp")
    fun aBatchDropAlertIsCreatedForEachPickedRowAndANonPositiveThresholdCantBeSaved() {
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            // This short screen composes fewer rows, so the test waits for only two.
            compose.waitForRows(2)
            compose.onNodeWithTag("watch-action-manage", useUnmergedTree = true).performClick()
            // Read again after waitForRows, which switched tabs, to pick the two rows at the top.
            val picked = compose.rowSymbols().take(2)
            picked.forEach { compose.onNodeWithTag("$ROW$it", useUnmergedTree = true).performClick() }
            waitForText("已选 2 只")
            compose.onNodeWithText("创建提醒").performClick()
            compose.onNodeWithText("将为已选 2 只股票分别创建提醒。").assertExists()
            compose.onNodeWithText("跌幅达到").performClick()
            // A threshold of 0 is non-positive, so the create button must be disabled.
            compose.onNode(hasSetTextAndLabel("涨跌幅（%）")).performTextReplacement("0")
            compose.onNodeWithText("创建 2 条").assertIsNotEnabled()
            compose.onNode(hasSetTextAndLabel("涨跌幅（%）")).performTextReplacement("2.5")
            compose.onNodeWithText("创建 2 条").assertIsEnabled().performClick()
            // One alert is created for each picked row.
            compose.waitUntil(timeoutMillis = 10_000) { account().getJSONArray("alerts").length() == 2 }
            val alerts = account().getJSONArray("alerts").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
            assertEquals(picked.toSet(), alerts.map { it.getString("symbol") }.toSet())
            alerts.forEach { alert ->
                assertEquals("percent_below", alert.getString("alertType"))
                assertEquals(2.5, alert.getDouble("thresholdValue"), 0.0)
            }
        }
    }

    /**
     * waitForIdle after the add button appears lets the tag list settle before positions are read.
     */
    private fun openTagSettings() {
        compose.onNodeWithTag("watch-action-tag", useUnmergedTree = true).performClick()
        waitForText("+ 添加分类")
        compose.waitForIdle()
    }

    /**
     * Matches only nodes whose own text is one of the three test names, sorted top to bottom.
     * allTexts also pulls child texts, and any other tag name goes unseen.
     */
    private fun tagNamesOnScreen(): List<String> = compose.onAllNodes(
        SemanticsMatcher("tag name") { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text in setOf("价值", "趋势", "成长") } == true },
        useUnmergedTree = true,
    ).fetchSemanticsNodes().sortedBy { it.boundsInRoot.top }.flatMap { allTexts(it) }

    /**
     * A text field counts when it has the SetText action and carries the label either itself or on
     * a descendant.
     */
    private fun hasSetTextAndLabel(label: String) =
        SemanticsMatcher("text field labelled $label") { it.config.contains(androidx.compose.ui.semantics.SemanticsActions.SetText) }
            .and(androidx.compose.ui.test.hasAnyDescendant(hasText(label)).or(hasText(label)))

    private fun account(): JSONObject = backend.state().getJSONArray("accounts").getJSONObject(0)

    /**
     * first throws NoSuchElementException if the symbol is not on the watchlist.
     */
    private fun entry(symbol: String): JSONObject = account().getJSONArray("watchlist").let { list ->
        (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("symbol") == symbol }
    }

    /**
     * Sorted by sortOrder, so the result does not depend on the order of the JSON array.
     */
    private fun standInTagNames(): List<String> = account().getJSONArray("tags").let { tags ->
        (0 until tags.length()).map { tags.getJSONObject(it) }.sortedBy { it.getInt("sortOrder") }.map { it.getString("name") }
    }

    private fun createTag(name: String): JSONObject = JSONObject(standIn("POST", "/api/watchlist/tags", """{"name": "$name"}"""))

    private fun standInWatchlist(): List<JSONObject> =
        JSONObject(standIn("GET", "/api/watchlist/quotes", null)).getJSONArray("stocks").let { stocks: JSONArray ->
            (0 until stocks.length()).map { stocks.getJSONObject(it) }
        }

    /** A call to the stand-in as the bound account, with the account's token. */
    private fun standIn(method: String, path: String, body: String?): String {
        // The account is read on each call, so the headers carry its current id and token.
        val account = account()
        val connection = URL(backend.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("X-QuanoLin-User", account.getString("accountId"))
        connection.setRequestProperty("X-QuanoLin-Token", account.getString("token"))
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // HttpURLConnection throws IOException here on an error status, which fails the test.
        return connection.inputStream.bufferedReader().readText()
    }

    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForTag(tag: String) = compose.waitUntil(timeoutMillis = 10_000) {
        // Searches the merged tree, unlike textOf, so a tag on a merged child may not be seen.
        compose.onAllNodes(SemanticsMatcher("tag $tag") { tagOf(it) == tag }).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Null when no node carries the tag; otherwise the texts of the node and its descendants
     * joined with no separator.
     */
    private fun textOf(tag: String): String? = compose.onAllNodes(SemanticsMatcher("tag $tag") { tagOf(it) == tag }, useUnmergedTree = true)
        .fetchSemanticsNodes().firstOrNull()?.let { allTexts(it).joinToString("") }
}
