/*
 * Alert settings for a symbol: type, threshold, enabled flag, cooldown, optional last trigger.
 */
package com.quanolin.app

data class StockAlert(
    val id: String,
    val symbol: String,
    val alertType: String,
    val thresholdValue: Double,
    val enabled: Boolean,
    val cooldownMinutes: Int,
    val lastTriggeredAt: String? = null
)
