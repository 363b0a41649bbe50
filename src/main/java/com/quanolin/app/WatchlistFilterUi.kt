package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** The boards the filter offers: the board labels that compactMarketLabel tells apart. */
internal val WatchlistFilterBoards: List<String> = listOf("沪市", "深市", "创业板", "科创板", "北交所", "港股", "美股")

/** One-line numeric field of the watchlist filter; the text is handed back unparsed. */
@Composable
internal fun CompactFilterField(
    value: String,
    label: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    testTag: String,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.testTag(testTag),
        label = { Text(label, style = MaterialTheme.typography.labelSmall) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

/** A titled min/max pair; the test tags are filter-min-<valueKey> and filter-max-<valueKey>. */
@Composable
internal fun FilterRangeRow(
    title: String,
    valueKey: String,
    minValue: String,
    maxValue: String,
    onMinValueChange: (String) -> Unit,
    onMaxValueChange: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, color = TextMuted, style = MaterialTheme.typography.labelMedium)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CompactFilterField(minValue, "最低", onMinValueChange, Modifier.weight(1f), "filter-min-$valueKey")
            CompactFilterField(maxValue, "最高", onMaxValueChange, Modifier.weight(1f), "filter-max-$valueKey")
        }
    }
}

/** Toggle button of the board filter, drawn like the tag filter chips. */
@Composable
internal fun SearchFilterButton(text: String, selected: Boolean, onClick: () -> Unit) {
    CompactTagFilterChip(text = text, selected = selected, onClick = onClick)
}

/**
 * Starts a save: the saving flag goes on and the old error is cleared; the save's callback turns
 * the flag off again and shows its error text, null meaning success.
 */
internal fun onWatchlistFilterSubmitted(
    onSave: (WatchlistFilterPreference, (String?) -> Unit) -> Unit,
    savingDelegate: MutableState<Boolean>,
    saveError: MutableState<String>,
    preference: WatchlistFilterPreference,
) {
    savingDelegate.value = true
    saveError.value = ""
    onSave(preference) { error ->
        savingDelegate.value = false
        saveError.value = error.orEmpty()
    }
}

/**
 * The preference the filter fields hold now. Blank or non-numeric text leaves a bound unset;
 * amounts typed in 万元 and market caps in 亿元 are stored in yuan.
 */
internal fun watchlistFilterCurrentPreference(
    minPrice: MutableState<String>,
    maxPrice: MutableState<String>,
    minPercent: MutableState<String>,
    maxPercent: MutableState<String>,
    boards: MutableState<Set<String>>,
    minAmountWan: MutableState<String>,
    minTurnover: MutableState<String>,
    minAmplitude: MutableState<String>,
    minMarketCapitalYi: MutableState<String>,
): WatchlistFilterPreference {
    fun number(state: MutableState<String>): Double? = state.value.trim().toDoubleOrNull()
    return WatchlistFilterPreference(
        boards = boards.value,
        minPrice = number(minPrice),
        maxPrice = number(maxPrice),
        minPercent = number(minPercent),
        maxPercent = number(maxPercent),
        minAmount = number(minAmountWan)?.times(10_000),
        minTurnover = number(minTurnover),
        minAmplitude = number(minAmplitude),
        minMarketCapital = number(minMarketCapitalYi)?.times(100_000_000),
    )
}

/** Every bound that is set must hold, and a board filter must contain the stock's board. */
internal fun stockMatchesWatchlistFilter(stock: WatchStock, preference: WatchlistFilterPreference): Boolean {
    fun within(value: Double, min: Double?, max: Double?): Boolean =
        (min == null || value >= min) && (max == null || value <= max)
    return (preference.boards.isEmpty() || boardLabel(stock.symbol) in preference.boards) &&
        within(stock.current, preference.minPrice, preference.maxPrice) &&
        within(stock.percent, preference.minPercent, preference.maxPercent) &&
        within(stock.amount, preference.minAmount, null) &&
        within(stock.turnoverRate, preference.minTurnover, null) &&
        within(stock.amplitude, preference.minAmplitude, null) &&
        within(stock.marketCapital, preference.minMarketCapital, null)
}
