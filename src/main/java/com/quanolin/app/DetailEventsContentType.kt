/*
 * Maps a lazy list index to the content type of the rebalance event at that index; the untyped
 * overload requires a Number.
 */
package com.quanolin.app

import kotlin.jvm.internal.Lambda

class DetailEventsContentType(
    private val contentType: (RebalanceEvent) -> Any?,
    private val items: List<RebalanceEvent>
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
