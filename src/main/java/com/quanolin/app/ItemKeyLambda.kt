/*
 * Maps a list index to its record's key for lazy list item identity.
 */
package com.quanolin.app

private class ItemKeyLambda(
    private val key: (AppNotificationRecord) -> Any,
    private val items: List<AppNotificationRecord>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
