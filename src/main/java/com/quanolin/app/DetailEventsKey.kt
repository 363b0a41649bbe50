package com.quanolin.app

/**
 * Maps a lazy-list index to the key of that rebalance event. Indices past the end throw.
 */
class DetailEventsKey(
    private val key: e5.c_2,
    private val items: List<RebalanceEvent>
) : kotlin.jvm.internal.m_2(1), e5.c_2 {
    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
