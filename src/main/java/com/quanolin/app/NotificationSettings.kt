/*
 * Per-category notification toggles, with system status alerts off by default.
 */
package com.quanolin.app

data class NotificationSettings(
    val rebalanceEnabled: Boolean = true,
    val credentialEnabled: Boolean = true,
    val systemEnabled: Boolean = false
)
