package com.quanolin.app

/**
 * Merges a full watchlist result into the rows already shown. The incoming list decides which rows
 * exist and in which order; a row that was already shown keeps what mergeWatchStock keeps from it,
 * except the tag and sort order, which come from the incoming row. When nothing changed the current
 * list itself is returned, so callers can skip the state write by an identity check.
 */
internal fun mergeWatchlistQuoteRows(currentRows: List<WatchStock>, incoming: List<WatchStock>): List<WatchStock> {
    val shown = currentRows.associateBy { normalizeStockSymbol(it.symbol) }
    val merged = incoming.map { stock ->
        shown[normalizeStockSymbol(stock.symbol)]
            ?.let { mergeWatchStock(it, stock).copy(tag = stock.tag, sortOrder = stock.sortOrder) }
            ?: stock
    }
    return if (merged == currentRows) currentRows else merged
}

/**
 * Applies realtime quote updates to the rows already shown. Only shown rows change; updates for
 * symbols that are not shown are ignored, and rows without an update stay as they are. When no row
 * changed the current list itself is returned.
 */
internal fun mergeRealtimeWatchlistQuoteRows(currentRows: List<WatchStock>, updates: List<WatchStock>): List<WatchStock> {
    if (updates.isEmpty()) return currentRows
    val latest = updates.associateBy { normalizeStockSymbol(it.symbol) }
    var changed = false
    val merged = currentRows.map { row ->
        val update = latest[normalizeStockSymbol(row.symbol)] ?: return@map row
        val next = mergeWatchStock(row, update)
        if (next != row) changed = true
        next
    }
    return if (changed) merged else currentRows
}
