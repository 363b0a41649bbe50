/*
 * Maps a list index to the key that key computes for the item at that index.
 */
package com.quanolin.app

class MonitorScreenKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = key(items[it])
}
