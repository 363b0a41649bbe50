package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.math.BigDecimal

/**
 * The watchlist filter page: boards, price and change ranges, then the minimum amount, turnover,
 * amplitude and market cap, over a bottom bar with 重置 and 查看 N 只 (N = stocks matching the
 * fields now). Both buttons hand a preference to onSave, which reports back an error text or null.
 */
@Composable
internal fun WatchlistFilterScreen(
    modifier: Modifier,
    preference: WatchlistFilterPreference,
    stocks: List<WatchStock>,
    onSave: (WatchlistFilterPreference, (String?) -> Unit) -> Unit,
) {
    // The fields start from the saved preference, amounts shown in 万元 and market caps in 亿元.
    val boards = remember { mutableStateOf(preference.boards) }
    val minPrice = remember { mutableStateOf(filterFieldText(preference.minPrice)) }
    val maxPrice = remember { mutableStateOf(filterFieldText(preference.maxPrice)) }
    val minPercent = remember { mutableStateOf(filterFieldText(preference.minPercent)) }
    val maxPercent = remember { mutableStateOf(filterFieldText(preference.maxPercent)) }
    val minAmountWan = remember { mutableStateOf(filterFieldText(preference.minAmount, 10_000.0)) }
    val minTurnover = remember { mutableStateOf(filterFieldText(preference.minTurnover)) }
    val minAmplitude = remember { mutableStateOf(filterFieldText(preference.minAmplitude)) }
    val minMarketCapitalYi = remember { mutableStateOf(filterFieldText(preference.minMarketCapital, 100_000_000.0)) }
    val saving = remember { mutableStateOf(false) }
    val saveError = remember { mutableStateOf("") }
    val current = watchlistFilterCurrentPreference(
        minPrice, maxPrice, minPercent, maxPercent, boards,
        minAmountWan, minTurnover, minAmplitude, minMarketCapitalYi,
    )
    val matchCount = stocks.count { stockMatchesWatchlistFilter(it, current) }
    Column(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppPageHorizontalPadding, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            CardBlock { WatchlistFilterBoardsSection(boards)(this) }
            CardBlock { WatchlistFilterRangeSection(minPrice, maxPrice, minPercent, maxPercent)(this) }
            CardBlock {
                WatchlistFilterAmountSection(minAmplitude, minAmountWan, minTurnover)(this)
                MinMarketCapitalFilterSection(minMarketCapitalYi)(this)
            }
        }
        AppBottomActionBar {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FilterBottomActionBar(
                    saveError, onSave, minPrice, maxPrice, minPercent, maxPercent, boards,
                    minAmountWan, minTurnover, minAmplitude, minMarketCapitalYi, saving, matchCount,
                )(this)
            }
        }
    }
}

/** A stored bound as field text in the given unit; an unset bound is an empty field. */
private fun filterFieldText(value: Double?, unit: Double = 1.0): String =
    value?.let { BigDecimal.valueOf(it / unit).stripTrailingZeros().toPlainString() }.orEmpty()

/**
 * Tag picker for the batch-selected symbols: 清除标签 and every existing tag, each handing its
 * choice (null for no tag) to onSelect; 取消 and a tap outside call onDismiss.
 */
@Composable
internal fun BatchTagDialog(
    tags: List<WatchlistTag>,
    onDismiss: () -> Unit,
    onSelect: (WatchlistTag?) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = research_2cf,
        dismissButton = { TextButton(onClick = onDismiss, content = research_3cf) },
        title = { Text("设置标签") },
        text = { BatchTagDialogContent(onSelect, tags)() },
    )
}
