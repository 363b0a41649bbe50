/*
 * Renders a stock search page: the field submits a trimmed query to the caller, and the page lists
 * the results the caller passes back, up to fifty rows. The typed text and the last submitted
 * query are kept with rememberSaveable. The compare picks are local state seeded from
 * initialCompareSymbols. In compare mode, tapping a row toggles its symbol in the pick set that
 * CompareSelectionPanel shows, and the panel can remove picks, clear them or pass them to
 * onStartCompare; otherwise a tap goes to onOpenResult. Every symbol goes through
 * normalizeStockSymbol before it is stored or compared, so picks and result rows match.
 */
package com.quanolin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape

@Composable
internal fun WatchlistSearchScreen(
    modifier: Modifier,
    searchResults: List<MarketInstrument>,
    initialCompareMode: Boolean,
    initialCompareSymbols: Set<String>,
    onSearch: (String, String?, String?) -> Unit,
    onOpenResult: (MarketInstrument) -> Unit,
    onStartCompare: (List<String>) -> Unit
) {
    var query by rememberSaveable { mutableStateOf("") }
    // Set only on a successful submit, so the placeholder message stays until the first search,
    // even while text is being typed.
    var submittedQuery by rememberSaveable { mutableStateOf("") }
    // Keyed on initialCompareSymbols, so a different incoming set throws away local toggles and
    // starts again from the newly normalized set.
    var selectedSymbols by remember(initialCompareSymbols) {
        mutableStateOf(initialCompareSymbols.map { normalizeStockSymbol(it) }.toSet())
    }
    // Built from all results, not just the first fifty; on duplicate symbols associate keeps the
    // last name. A pick absent from the current results later shows an empty name through orEmpty.
    val nameBySymbol = searchResults.associate { normalizeStockSymbol(it.symbol) to it.name }

    Column(
        modifier = modifier.fillMaxSize().background(AppBackground).padding(horizontal = AppPageHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth().padding(top = AppPageVerticalPadding),
            shape = RoundedCornerShape(AppCornerRadius),
            colors = CardDefaults.cardColors(containerColor = CardWhite),
            border = BorderStroke(1.dp, BlueBorder)
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    QuanoLinInputField(
                        query,
                        { query = it },
                        "名称、代码、拼音或首字母",
                        Modifier.weight(1f).testTag("watchlist-search-input"),
                        KeyboardOptions(imeAction = ImeAction.Search),
                        KeyboardActions(onSearch = {
                            val text = query.trim()
                            if (text.isNotEmpty()) {
                                // The keyboard action and the button share this logic:
                                // whitespace-only input is ignored, and "ALL" is passed for both
                                // optional arguments.
                                submittedQuery = text
                                onSearch(text, "ALL", "ALL")
                            }
                        }),
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = TextMuted) }
                    )
                    // Enabled only while isNotBlank holds, which matches the trim check in
                    // onClick, so an enabled button always submits.
                    Button(
                        onClick = {
                            val text = query.trim()
                            if (text.isNotEmpty()) {
                                submittedQuery = text
                                onSearch(text, "ALL", "ALL")
                            }
                        },
                        modifier = Modifier.width(76.dp).height(46.dp).testTag("watchlist-search-submit"),
                        enabled = query.isNotBlank(),
                        shape = RoundedCornerShape(AppControlCornerRadius),
                        colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
                        contentPadding = PaddingValues(horizontal = 12.dp)
                    ) { Text("搜索") }
                }
                Text(
                    "支持范围",
                    color = TextPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium
                )
                Text("市场：沪深京、港股、美股", color = TextMuted, style = MaterialTheme.typography.bodySmall)
                Text("品种：股票、ETF、指数", color = TextMuted, style = MaterialTheme.typography.bodySmall)
                Text("关键词：名称、证券代码、拼音全拼或首字母", color = TextMuted, style = MaterialTheme.typography.bodySmall)
            }
        }

        // Read on every recomposition rather than copied into state, so the caller switches the
        // panel and the row behaviour together.
        if (initialCompareMode) {
            // Removal normalizes the incoming symbol, because the set holds only normalized keys;
            // an unnormalized symbol would match nothing and remove nothing.
            CompareSelectionPanel(
                selectedSymbols.map { it to nameBySymbol[it].orEmpty() },
                { symbol -> selectedSymbols = selectedSymbols - normalizeStockSymbol(symbol) },
                { selectedSymbols = emptySet() },
                { onStartCompare(selectedSymbols.toList()) }
            )
        }

        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f).testTag("watchlist-search-results"),
            contentPadding = PaddingValues(bottom = AppPageVerticalPadding),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            // Checked in order: no submission yet shows the prompt; a submission with an empty
            // result list shows the not-found card; otherwise rows are drawn.
            when {
                submittedQuery.isBlank() -> item { SearchPageMessage("请输入搜索关键词", "输入名称、代码或拼音后点击搜索") }
                searchResults.isEmpty() -> item { SearchPageMessage("没有找到结果", "请尝试其他关键词") }
                else -> itemsIndexed(
                    searchResults.take(50),
                    key = { index, it -> "search-page-$index-${normalizeStockSymbol(it.symbol)}" }
                ) { _, instrument ->
                    val symbol = normalizeStockSymbol(instrument.symbol)
                    MarketSearchResultRow(
                        instrument,
                        initialCompareMode,
                        symbol in selectedSymbols
                    ) {
                        if (initialCompareMode) {
                            // Compare mode holds at most four symbols.
                            selectedSymbols = when {
                                // Worked case: with picks {A, B} and MAX_COMPARE_STOCKS not yet
                                // reached, tapping C gives {A, B, C} and tapping B gives {A}. At
                                // the limit, tapping a new row leaves the set unchanged.
                                symbol in selectedSymbols -> selectedSymbols - symbol
                                selectedSymbols.size < MAX_COMPARE_STOCKS -> selectedSymbols + symbol
                                else -> selectedSymbols
                            }
                        } else {
                            onOpenResult(instrument)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A card with a bold title and a muted detail line; it fills the list when there is nothing to
 * show.
 */
@Composable
private fun SearchPageMessage(title: String, detail: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = BlueSurfaceSubtle),
        border = BorderStroke(1.dp, BlueBorder)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                title,
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall
            )
            Text(detail, color = TextMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The compare picks, up to four, as (symbol, name) pairs: a bordered card around
 * CompareSelectionContent, with 清除 and 开始对比 (enabled for 2 to 4 picks) and a removable chip
 * per pick.
 */
@Composable
internal fun CompareSelectionPanel(
    selected: List<Pair<String, String>>,
    onRemove: (String) -> Unit,
    onClear: () -> Unit,
    onOpen: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().testTag("compare-selection-panel"),
        shape = RoundedCornerShape(AppCornerRadius),
        colors = CardDefaults.cardColors(containerColor = CardWhite),
        border = BorderStroke(1.dp, BlueBorder)
    ) {
        // CompareSelectionContent returns a function that is then applied to the Card's column
        // scope. Its callback order is clear, open, remove, which differs from the order of this
        // panel's own parameters.
        CompareSelectionContent(selected, onClear, onOpen, onRemove)(this)
    }
}
