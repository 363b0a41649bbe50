/*
 * Helpers for a watchlist screen and for cube data captured from a web view. The two order
 * functions write straight into Compose state holders and always leave sorting on Custom and
 * ascending. The market and tag filters return the same list instance when no stock would be
 * dropped. The cube helpers parse JSON leniently: a payload that fails to parse becomes a default
 * value instead of an exception, and the results are packed into one sync string.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONArray
import org.json.JSONObject

internal fun moveVisibleStock(
    visibleStocks: List<WatchStock>,
    allStocks: List<WatchStock>,
    visibleOrderOverride: MutableState<List<String>?>,
    customOrder: MutableState<List<String>>,
    pendingCustomOrder: MutableState<List<String>?>,
    customOrderChanged: MutableState<Boolean>,
    sortField: MutableState<WatchlistSortField>,
    sortAscending: MutableState<Boolean>,
    movedSymbolState: MutableState<String?>,
    from: Int,
    to: Int,
) {
    // An override left by an earlier move takes precedence over the order of visibleStocks.
    val visibleSymbols = visibleOrderOverride.value ?: visibleStocks.map { normalizeStockSymbol(it.symbol) }
    // Equal or out-of-range indices leave every state holder untouched.
    if (from != to && from in visibleSymbols.indices && to in visibleSymbols.indices) {
        val movedSymbol = visibleSymbols[from]
        val result = moveVisibleWatchlistOrder(
            customOrder.value,
            visibleSymbols,
            allStocks.map { it.symbol },
            from,
            to,
        )
        // The first element becomes the stored custom order, and the second becomes the
        // visible-order override.
        val order = result.first
        visibleOrderOverride.value = result.second
        pendingCustomOrder.value = order
        customOrder.value = order
        customOrderChanged.value = true
        sortField.value = WatchlistSortField.Custom
        sortAscending.value = true
        // The moved symbol is stored normalized, even when it came from visibleStocks
        // unnormalized.
        movedSymbolState.value = normalizeStockSymbol(movedSymbol)
    }
}

internal fun restoreCustomOrder(
    onSortChange: (String, WatchlistSortPreference) -> Unit,
    sortField: MutableState<WatchlistSortField>,
    sortAscending: MutableState<Boolean>,
    sortPreferenceKey: MutableState<String>,
    refreshCounter: MutableIntState,
) {
    val field = WatchlistSortField.Custom
    sortField.value = field
    sortAscending.value = true
    // The preference is saved under the current key before the refresh counter changes.
    onSortChange(sortPreferenceKey.value, WatchlistSortPreference(field, true))
    // Incrementing always produces a new value, even when the sort was already Custom.
    refreshCounter.intValue = refreshCounter.intValue + 1
}

fun capturedCubeName(showPayload: String, symbol: String): String {
    // Keys are tried in order, and the first non-blank name wins. For example,
    // {"data":{"cube":{"name":"X"}}} yields "X", while invalid JSON yields "".
    val name = runCatching {
        val json = JSONObject(showPayload)
        arrayOf(
            json.optString("name"),
            json.optString("cube_name"),
            json.optJSONObject("cube")?.optString("name") ?: "",
            json.optJSONObject("data")?.optString("name") ?: "",
            json.optJSONObject("data")?.optJSONObject("cube")?.optString("name") ?: "",
        ).firstOrNull { !it.isBlank() } ?: ""
    }.getOrDefault("")
    // With no usable name, the symbol is used, so the result is never blank unless the symbol is.
    return name.ifBlank { symbol }
}

fun capturedCubeSyncPayload(items: List<CapturedCubeWebPayload>, diagnostics: String): String {
    val cubes = JSONArray()
    for (item in items) {
        cubes.put(
            JSONObject()
                .put("symbol", item.symbol)
                .put("name", item.name)
                .put("payload", item.payload),
        )
    }
    return JSONObject()
        .put("source", "xueqiu_category1_authoritative:webview_navigation")
        .put("cubes", cubes)
        .put("diagnostics", diagnostics.take(500))
        .toString()
}

fun combineCapturedCubePayload(showPayload: String, currentPayload: String, historyPayload: String): String {
    // The show payload is the base object, and it falls back to an empty object when it can't be
    // parsed.
    val combined = runCatching { JSONObject(showPayload) }.getOrDefault(JSONObject())
    val current = runCatching { JSONObject(currentPayload) }.getOrNull()
    if (current != null) {
        combined.put("current", current)
    }
    // Only the history's "list" array is copied. An unparsable history payload, or one without
    // that array, leaves any existing "list" key alone.
    val history = runCatching { JSONObject(historyPayload).optJSONArray("list") }.getOrNull()
    if (history != null) {
        combined.put("list", history)
    }
    return combined.toString()
}

fun decodeWebViewString(value: String): String {
    val trimmed = value.trim()
    if (trimmed.startsWith('"') && trimmed.endsWith('"')) {
        // A JSON-quoted string from the web view: unescape it, or just strip the quotes if that fails.
        return runCatching { JSONObject("{\"value\":$trimmed}").getString("value") }
            .getOrDefault(trimmed.trim('"'))
    }
    // Unquoted text is returned trimmed but otherwise unchanged.
    return trimmed
}

// Returns the raw text of the array following the given key, matching brackets outside of string literals.
private fun extractJsonArrayField(json: String, literal: String): String? {
    // Only the first quoted occurrence of the key followed by a colon is used.
    val range = Regex("\\\"" + Regex.escape(literal) + "\\\"\\s*:").find(json)?.range ?: return null
    val start = json.indexOf('[', range.last + 1).takeIf { it >= 0 } ?: return null
    var escaped = false
    var inString = false
    var depth = 0
    for (index in start until json.length) {
        val char = json[index]
        if (escaped) {
            escaped = false
        } else if (char == '\\' && inString) {
            escaped = true
        } else {
            if (char == '"') {
                inString = !inString
            }
            if (!inString) {
                if (char == '[') {
                    depth++
                }
                // Brackets inside strings are ignored. For "k": [1,[2],"]"], the depth goes 1, 2,
                // 1, then 0 at the final bracket, so the whole array is returned.
                if (char == ']' && --depth == 0) {
                    return json.substring(start, index + 1)
                }
            }
        }
    }
    // The result is null if the brackets never balance.
    return null
}

fun filterWatchlistMarketStocks(
    stocks: List<WatchStock>,
    selectedMarket: String,
    preference: WatchlistFilterPreference,
): List<WatchStock> {
    val active = preference.isActive
    // This literal selects every market group, so only the preference filter can remove stocks.
    val allMarkets = selectedMarket == "全球"
    if (allMarkets && !active) {
        return stocks
    }
    // When every stock passes, the original list is returned instead of a copy.
    if (stocks.all {
            (allMarkets || stockMarketGroup(it) == selectedMarket) &&
                (!active || stockMatchesWatchlistFilter(it, preference))
        }
    ) {
        return stocks
    }
    return stocks.filter {
        (allMarkets || stockMarketGroup(it) == selectedMarket) &&
            (!active || stockMatchesWatchlistFilter(it, preference))
    }
}

fun filterWatchlistTagStocks(stocks: List<WatchStock>, tagName: String?): List<WatchStock> {
    // A null tag means no tag filtering.
    if (tagName == null) {
        return stocks
    }
    if (stocks.all { it.tag?.name == tagName }) {
        return stocks
    }
    // Stocks without a tag never match a non-null tag name.
    return stocks.filter { it.tag?.name == tagName }
}
