/*
 * Gives every row the same fixed content type, though items[index] still fails for an out-of-range
 * index.
 */
package com.quanolin.app

internal class WatchlistItemsTypeLambda(
    private val items: List<WatchStock>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return "watch-stock"
    }
}
