/*
 * Cleans watchlist tags and tag suggestions, reorders the watchlist after drags, and summarizes
 * scroll frame timing. A tag is dropped when its name is on a blocklist or matches a watched
 * stock's name or symbol. Every such comparison uses one identity form (trimmed, uppercased,
 * letters and digits only), so "ab-c" and "ABC" collide. The drag helpers turn a pixel offset into
 * whole slot steps plus a leftover offset. moveVisibleWatchlistOrder then writes the visible
 * reorder back into the full custom order.
 */
package com.quanolin.app

import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Matched against the whole name once all whitespace is removed.
 */
private val InvalidWatchlistTagNames = setOf(
    "核心", "观察", "短线", "港股", "美股",
    "沪深主板", "创业板", "北交所", "科创板",
    "港股标的", "美股标的", "股票池",
    "电子", "券商", "保险", "行业主题",
    "主营产品", "主营业务", "主要产品", "主营收入",
    "细分产业", "核心题材", "产品", "业务", "公司",
    "概念", "题材", "主题", "行业", "板块", "市场板块",
    "大行业", "关键词", "其他", "未知", "沪深", "沪市", "深市",
)

/**
 * A name containing any of these anywhere is rejected, even if it is longer.
 */
private val InvalidWatchlistTagFragments = setOf(
    "主营产品",
    "主营业务",
    "主要产品",
    "主营收入",
    "细分产业",
    "核心题材",
    "市场板块",
    "行业主题",
    "默认标签",
    "推荐标签",
    "主营",
)

private val WatchlistWhitespaceRegex = Regex("\\s+")
/**
 * Strips one trailing class marker after an ASCII or full-width hyphen, in any letter case.
 */
private val WatchlistMarketSuffixRegex = Regex("(?i)[\\-－](SW|W|S|B)$")
private val WatchlistAdrSuffixRegex = Regex("(?i)ADR$")

fun activeWatchlistTagSuggestions(suggestions: List<WatchlistTagSuggestion>): List<WatchlistTagSuggestion> {
    // Input order is kept, and only the first suggestion for each identity survives.
    return suggestions
        .filterNot { isInvalidWatchlistTagName(it.name) }
        .distinctBy { watchlistTagIdentity(it.name) }
}

fun activeWatchlistTags(
    tags: List<WatchlistTag>,
    stocks: List<WatchStock> = emptyList(),
): List<WatchlistTag> {
    // With the default empty stock list this set is empty, so only the blocklist and dedupe apply.
    val stockIdentities = watchlistStockIdentities(stocks)
    return tags
        .filterNot { tag ->
            isInvalidWatchlistTagName(tag.name) || isTagEquivalentToStockIdentity(tag.name, stockIdentities)
        }
        .distinctBy { watchlistTagIdentity(it.name) }
}

fun isTagEquivalentToAnyWatchStock(tagName: String, stocks: List<WatchStock>): Boolean {
    return isTagEquivalentToStockIdentity(tagName, watchlistStockIdentities(stocks))
}

fun isDeprecatedDefaultWatchlistTagName(name: String): Boolean {
    return isInvalidWatchlistTagName(name)
}

fun moveVisibleWatchlistOrder(
    customOrder: List<String>,
    visibleOrder: List<String>,
    allSymbols: List<String>,
    fromIndex: Int,
    toIndex: Int,
): Pair<List<String>, List<String>> {
    // A no-op or out-of-range move still returns the custom order normalized and deduplicated, but
    // visibleOrder comes back unchanged.
    if (fromIndex == toIndex || fromIndex !in visibleOrder.indices || toIndex !in visibleOrder.indices) {
        return Pair(
            customOrder.map(::normalizeStockSymbol).distinct(),
            visibleOrder,
        )
    }

    val moved = visibleOrder.map(::normalizeStockSymbol).toMutableList()
    // Example: [A,B,C] moved from 0 to 2 gives removeAt(0)=A, leaving [B,C], then add(2,A) gives
    // [B,C,A].
    moved.add(toIndex, moved.removeAt(fromIndex))
    val movedSet = moved.toSet()

    // The insertion-ordered set puts visible symbols first, then hidden custom-order symbols, then
    // any others, each kept once.
    val merged = moved.toMutableSet()
    merged += customOrder.map(::normalizeStockSymbol).filterNot(movedSet::contains)
    merged += allSymbols.map(::normalizeStockSymbol).filterNot(movedSet::contains)
    return Pair(merged.distinct(), moved)
}

fun dragReorderStep(
    index: Int,
    offsetY: Float,
    slotHeight: Float,
    itemCount: Int,
): DragReorderStep {
    // With a degenerate layout the item stays put and its offset resets.
    if (itemCount <= 0 || slotHeight <= 0f) return DragReorderStep(index, 0f)
    // Example: slot 100, offset 160, index 1, 5 items gives steps 2 and target 3; the leftover
    // offset is 160-200=-40.
    val steps = (offsetY / slotHeight).roundToInt()
    if (steps == 0) return DragReorderStep(index, offsetY)

    val target = (index + steps).coerceIn(0, itemCount - 1)
    // When clamped at either end, the offset is capped to half a slot so the item cannot drift
    // past the edge.
    if (target == index) {
        return DragReorderStep(index, offsetY.coerceIn(-slotHeight / 2f, slotHeight / 2f))
    }
    return DragReorderStep(target, offsetY - (target - index) * slotHeight)
}

fun dragTargetIndex(
    index: Int,
    offsetY: Float,
    slotHeight: Float,
    itemCount: Int,
): Int {
    if (itemCount <= 0 || slotHeight <= 0f) return index
    // Uses the same rounding and clamping as dragReorderStep, but returns only the index.
    val shift = (offsetY / slotHeight).roundToInt()
    return (index + shift).coerceIn(0, itemCount - 1)
}

fun dragCompensatedOffsetY(
    fromIndex: Int,
    toIndex: Int,
    offsetY: Float,
    slotHeight: Float,
): Float {
    // Keeps the item under the pointer after its index changes. Example: 2→3 with offset 130 and
    // slot 100 gives 30.
    return offsetY - (toIndex - fromIndex) * slotHeight
}

fun dragAutoScrollDirection(
    pointerY: Float,
    viewportTop: Float,
    viewportBottom: Float,
    edgeSize: Float,
): Int {
    // A NaN pointer, an inverted viewport or a non-positive edge size disables auto-scroll.
    if (pointerY.isNaN() || viewportBottom <= viewportTop || edgeSize <= 0f) return 0
    return when {
        // If the two edge zones overlap in a short viewport, the top check wins.
        pointerY < viewportTop + edgeSize -> -1
        pointerY > viewportBottom - edgeSize -> 1
        else -> 0
    }
}

fun nextWatchlistTagColor(tags: List<WatchlistTag>): String {
    val palette = WatchlistTagPalette
    // Palette colors are matched against tag colors ignoring case.
    val counts = palette.associateWith { color -> tags.count { it.color.equals(color, ignoreCase = true) } }
    // Picks the least-used color, breaking ties by earliest palette position.
    return palette.minWithOrNull(compareBy<String> { counts[it] ?: 0 }.thenBy { palette.indexOf(it) })
        ?: WatchlistTagPalette.first()
}

fun sanitizeWatchStockTags(stocks: List<WatchStock>): List<WatchStock> {
    // Returns the same list instance when nothing changes, so callers can detect a no-op by
    // identity.
    if (stocks.isEmpty() || stocks.none { it.tag != null }) return stocks
    val stockIdentities = watchlistStockIdentities(stocks)
    var changed = false
    val sanitized = stocks.map { stock ->
        val tagName = stock.tag?.name
        if (
            tagName == null ||
            (!isInvalidWatchlistTagName(tagName) && !isTagEquivalentToStockIdentity(tagName, stockIdentities))
        ) {
            stock
        } else {
            changed = true
            stock.copy(tag = null)
        }
    }
    return if (changed) sanitized else stocks
}

fun isInvalidWatchlistTagName(name: String): Boolean {
    val text = name.trim().replace(WatchlistWhitespaceRegex, "")
    return text in InvalidWatchlistTagNames || InvalidWatchlistTagFragments.any(text::contains)
}

private fun isTagEquivalentToStockIdentity(tagName: String, stockIdentities: Set<String>): Boolean {
    val identity = watchlistTagIdentity(tagName)
    // A name made only of punctuation or spaces has a blank identity and never matches.
    return identity.isNotBlank() && identity in stockIdentities
}

private fun watchlistStockIdentities(stocks: List<WatchStock>): Set<String> {
    // The capacity hint allows three identities per stock.
    return buildSet(stocks.size * 3) {
        for (stock in stocks) {
            addAll(watchlistStockNameIdentities(stock.name))
            add(watchlistTagIdentity(normalizeStockSymbol(stock.symbol)))
        }
    }
}

private fun watchlistStockNameIdentities(name: String): Set<String> {
    val base = name.trim().replace(WatchlistWhitespaceRegex, "")
    val withoutMarketSuffix = WatchlistMarketSuffixRegex.replace(base, "")
    val withoutAdrSuffix = WatchlistAdrSuffixRegex.replace(withoutMarketSuffix, "")
    // Yields the compact name, its first 16 characters and its suffix-stripped form. Example:
    // "Foo-W" gives "FOOW" and "FOO".
    return setOf(base, base.take(16), withoutAdrSuffix.trim())
        .map(::watchlistTagIdentity)
        .filter { it.isNotBlank() }
        .toSet()
}

private fun watchlistTagIdentity(value: String): String {
    // isLetterOrDigit also keeps CJK characters.
    return value.trim().uppercase().filter { it.isLetterOrDigit() }
}

fun summarizeWatchlistScrollFrames(
    frameIntervalsNanos: List<Long>,
    nominalRefreshRateHz: Double,
): WatchlistScrollFrameStats? {
    // Keep plausible intervals, convert them to microseconds and sort for the percentile lookup.
    val sorted = frameIntervalsNanos
        .asSequence()
        .filter { it in 1L..2_000_000_000L }
        .map { it / 1_000L }
        .filter { it > 0L }
        .sorted()
        .toList()
    // Fewer than four usable samples yields no stats.
    if (sorted.size < 4) return null

    // A NaN or out-of-range rate falls back to 60 Hz.
    val refreshRate = nominalRefreshRateHz.takeIf { it in 30.0..240.0 } ?: 60.0
    val targetMicros = (1_000_000.0 / refreshRate).toLong().coerceAtLeast(1L)
    // A hitch is 1.5 frames: at 60 Hz the target is 16666 µs and the threshold is 24999 µs.
    val hitchMicros = targetMicros * 3L / 2L
    // Nearest-rank percentile. Example: 10 samples gives ceil(9.5)-1=9, the last index.
    val p95Index = ceil(sorted.size * 0.95).toInt().minus(1).coerceAtMost(sorted.lastIndex)

    // Passes the sample count, hitch count, target frame time, p95, maximum and total; all values
    // other than the counts are microseconds.
    return WatchlistScrollFrameStats(
        sorted.size,
        sorted.count { it > hitchMicros },
        targetMicros,
        sorted[p95Index],
        sorted.last(),
        sorted.sum(),
    )
}
