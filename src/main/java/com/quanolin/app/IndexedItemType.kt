/*
 * Gives one fixed content type for every index, though the lookup still throws on an out-of-range
 * index.
 */
package com.quanolin.app

private class IndexedItemType(
    private val items: List<WatchlistTag>
) : (Int) -> Any {
    override fun invoke(collectionIndex: Int): Any {
        items[collectionIndex]
        return "watchlist-tag"
    }

}
