package com.quanolin.app

/**
 * Maps a lazy-list index to the content type of that holdings row. Indices past the end throw.
 */
class DetailHoldingsContentType(
    private val contentType: e5.c_2,
    private val items: List<List<Holding>>
) : kotlin.jvm.internal.m_2(1), e5.c_2 {
    override fun invoke(index: Any?): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
