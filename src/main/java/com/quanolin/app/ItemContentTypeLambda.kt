/*
 * Adapts a per-record content type function to the index-based form a lazy list expects.
 */
package com.quanolin.app

private class ItemContentTypeLambda(
    private val contentType: (AppNotificationRecord) -> Any?,
    private val items: List<AppNotificationRecord>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
