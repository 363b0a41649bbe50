/*
 * Renders one lazy list item by index, passing that record and the open callback to
 * NotificationRecordRow.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ItemContentLambda(
    private val items: List<AppNotificationRecord>,
    private val onOpenRecord: (AppNotificationRecord) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        NotificationRecordRow(record = item, onOpenRecord = onOpenRecord)
    }
}
