package com.quanolin.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick

/** Reading the watchlist's rows, shared by the watchlist tests. */
internal const val ROW = "watch-stock-row-"

internal fun tagOf(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.TestTag).orEmpty()

internal val rowMatcher = SemanticsMatcher("watchlist row") { tagOf(it).startsWith(ROW) }

internal fun allTexts(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::allTexts)

internal fun ComposeTestRule.rowSymbols(): List<String> = onAllNodes(rowMatcher, useUnmergedTree = true)
    .fetchSemanticsNodes().sortedBy { it.boundsInRoot.top }.map { tagOf(it).removePrefix(ROW) }

/**
 * Opens the 全球 tab (the app starts on 沪深, which the blank market literals leave empty) and
 * waits for the rows.
 */
internal fun ComposeTestRule.waitForRows(count: Int): List<String> {
    val globalTab = SemanticsMatcher("全球 tab") { tagOf(it) == "watch-market-tab-全球" }
    waitUntil(timeoutMillis = 10_000) { onAllNodes(globalTab, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    onNode(globalTab, useUnmergedTree = true).performClick()
    waitUntil(timeoutMillis = 10_000) { rowSymbols().size >= count }
    return rowSymbols()
}
