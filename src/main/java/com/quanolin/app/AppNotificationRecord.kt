/*
 * Immutable value for one notification; a read change needs copy(), which yields a new record.
 */
package com.quanolin.app

data class AppNotificationRecord(
    val id: String,
    val title: String,
    val body: String,
    val type: String,
    val createdAt: Long,
    val read: Boolean,
)
