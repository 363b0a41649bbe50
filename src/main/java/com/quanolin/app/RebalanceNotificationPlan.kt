/*
 * Groups a baseline flag, baseline event keys and candidate rebalance events, with empty defaults.
 */
package com.quanolin.app

data class RebalanceNotificationPlan(
    val establishBaseline: Boolean,
    val baselineKeys: Set<String> = emptySet(),
    val candidates: List<RebalanceEvent> = emptyList()
)
