/*
 * Adapts an (index, tag) key function so it takes only an index, looking up the tag at that index
 * itself.
 */
package com.quanolin.app

private class IndexedItemKey(
    private val key: (Int, WatchlistTag) -> Any,
    private val items: List<WatchlistTag
>
) : (Int) -> Any {
    override fun invoke(collectionIndex: Int): Any {
        return key(collectionIndex, items[collectionIndex])
    }
}
