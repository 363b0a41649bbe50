/*
 * Computes Long hash signatures, per-tag summaries, sort orders and row display values for
 * watchlist stocks. Both signature functions fold strings through watchlistSignatureMix with base
 * 31, so the result changes when any hashed field or the list order changes, apart from hash
 * collisions. Long overflow wraps silently. The sort functions return lists ordered by a chosen
 * field or by a symbol-to-position map, and watchStockPresentation turns one stock into row
 * strings and a colour.
 */
package com.quanolin.app

import androidx.compose.ui.graphics.Color

// Rolling hash over each stock's symbol, name, asset type, trading status and tag.
fun watchlistMetadataSignature(stocks: List<WatchStock>): Long {
    var hash = 1125899906842597L
    for (stock in stocks) {
        hash = watchlistSignatureMix(hash, normalizeStockSymbol(stock.symbol))
        hash = watchlistSignatureMix(hash, stock.name)
        hash = watchlistSignatureMix(hash, stock.assetType)
        hash = watchlistSignatureMix(hash, stock.tradingStatus)
        val tag = stock.tag
        // A missing tag still advances the hash by one factor of 31, so an untagged stock hashes
        // differently from a tagged one.
        if (tag == null) {
            hash *= 31L
        } else {
            hash = watchlistSignatureMix(hash, tag.id)
            hash = watchlistSignatureMix(hash, tag.name)
            hash = watchlistSignatureMix(hash, tag.color)
            hash = hash * 31L + tag.sortOrder
        }
    }
    return hash * 31L + stocks.size
}

/**
 * Hashes only the normalized symbol and sortOrder, so changes to names, status or tags leave this
 * value unchanged.
 */
fun watchlistOrderSignature(stocks: List<WatchStock>): Long {
    var hash = 1125899906842597L
    for (stock in stocks) {
        hash = watchlistSignatureMix(hash, normalizeStockSymbol(stock.symbol))
        hash = hash * 31L + stock.sortOrder
    }
    return hash * 31L + stocks.size
}

private fun watchlistSignatureMix(seed: Long, text: String): Long {
    var hash = seed
    for (char in text) {
        hash = hash * 31L + char.code
    }
    // The trailing +1 marks where each string ends, so "ab" then "c" hashes differently from "a"
    // then "bc".
    return hash * 31L + 1L
}

/**
 * Groups tagged stocks by tag equality. For each group, the rising count covers every item, but
 * the average percent uses only reliable quotes. If a group has no reliable quotes, average()
 * gives NaN, and that becomes 0.0.
 */
fun watchlistTagHeat(stocks: List<WatchStock>): List<WatchlistTagHeat> =
    stocks.filter { it.tag != null }
        .groupBy { it.tag!! }
        .map { (tag, items) ->
            val reliable = items.filter { it.quoteReliable }
            WatchlistTagHeat(
                tag.name,
                tag.color,
                items.size,
                items.count { it.percent > 0.0 },
                reliable.map { it.percent }.average().takeUnless { it.isNaN() } ?: 0.0,
            )
        }
        .sortedWith(compareByDescending<WatchlistTagHeat> { it.count }.thenBy { it.name })

fun sortWatchStocks(
    stocks: List<WatchStock>,
    field: WatchlistSortField,
    ascending: Boolean,
): List<WatchStock> {
    // Untagged stocks use MAX_VALUE when ascending and MIN_VALUE when descending, so they sort
    // last in both directions. Ties go to tag name, then reliable quotes first, then higher
    // percent, then symbol.
    if (field == WatchlistSortField.Tag) {
        val directedOrder = if (ascending) {
            compareBy<WatchStock> { it.tag?.sortOrder ?: Int.MAX_VALUE }
        } else {
            compareByDescending<WatchStock> { it.tag?.sortOrder ?: Int.MIN_VALUE }
        }
        return stocks.sortedWith(
            directedOrder
                .thenBy { it.tag?.name ?: "" }
                .thenBy { !it.quoteReliable }
                .thenByDescending { it.percent }
                .thenBy { it.symbol },
        )
    }
    val sorted = when (field) {
        // A blank name falls back to the symbol, so unnamed stocks sort among named ones by their
        // ticker.
        WatchlistSortField.Name -> stocks.sortedWith(
            compareBy<WatchStock> { stock ->
                stock.name.ifBlank { stock.symbol }
            }.thenBy { it.symbol },
        )
        // The direction sits inside the comparator, and unreliable quotes always come last
        // whichever way the list is sorted.
        WatchlistSortField.Price -> stocks.sortedWith(
            compareBy<WatchStock> { !it.quoteReliable }
                .then(if (ascending) compareBy<WatchStock> { it.current } else compareByDescending<WatchStock> { it.current })
                .thenBy { it.symbol },
        )
        WatchlistSortField.Percent -> stocks.sortedWith(
            compareBy<WatchStock> { !it.quoteReliable }
                .then(if (ascending) compareBy<WatchStock> { it.percent } else compareByDescending<WatchStock> { it.percent })
                .thenBy { it.symbol },
        )
        WatchlistSortField.Tag -> stocks.sortedWith(
            compareBy { it.symbol },
        )
        WatchlistSortField.Custom -> stocks.sortedWith(
            compareBy { it.symbol },
        )
    }
    // Price and Percent already include direction. Every other field is reversed here as an
    // asReversed view when descending.
    return if (field == WatchlistSortField.Price || field == WatchlistSortField.Percent || ascending) {
        sorted
    } else {
        sorted.asReversed()
    }
}

fun sortWatchStocksByCustomOrder(
    stocks: List<WatchStock>,
    orderMap: Map<String, Int>,
): List<WatchStock> {
    // Keep the list as is when it already follows the custom order.
    var previous = Int.MIN_VALUE
    // Fast path: when the map positions never decrease, the same list instance comes back.
    // Positions 0, 2, then an unmapped stock (MAX_VALUE) need no sort. Positions 2 then 0 trigger
    // the full sort.
    var alreadySorted = true
    for (stock in stocks) {
        val order = orderMap[normalizeStockSymbol(stock.symbol)] ?: Int.MAX_VALUE
        if (order < previous) {
            alreadySorted = false
        }
        previous = order
    }
    if (alreadySorted) {
        return stocks
    }
    return stocks.sortedWith(
        compareBy<WatchStock> { orderMap[normalizeStockSymbol(it.symbol)] ?: Int.MAX_VALUE }
            .thenBy { it.tag?.sortOrder ?: Int.MAX_VALUE }
            .thenByDescending { it.percent }
            .thenBy { it.symbol },
    )
}

/**
 * Builds an index from the symbol list and delegates to the map-based overload.
 */
fun sortWatchStocksByCustomOrder(
    stocks: List<WatchStock>,
    customOrder: List<String>,
): List<WatchStock> = sortWatchStocksByCustomOrder(stocks, buildWatchlistCustomOrderIndex(customOrder))

fun watchStockPresentation(
    stock: WatchStock,
    neutralColor: Color = DayNeutralPalette.textMuted,
): WatchStockPresentation {
    // A price of zero or below, or an unreliable quote, shows "--" for the change. The price is
    // still formatted either way.
    val hasQuote = stock.quoteReliable && stock.current > 0
    return WatchStockPresentation(
        formatPrice(stock.current),
        if (hasQuote) "${formatSigned(stock.percent)}%" else "--",
        compactMarketLabel(stock.symbol),
        compactMarketColor(stock.symbol, neutralColor),
        stock.tag?.name?.trim().orEmpty().ifBlank { "未标" },
    )
}
