/*
 * Adapts a key function that takes an index and an item into one that needs only the index,
 * looking up the item in the list.
 */
package com.quanolin.app

internal class WatchlistItemsKeyLambda(
    private val key: (index: Int, item: WatchStock) -> Any,
    private val items: List<WatchStock>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
