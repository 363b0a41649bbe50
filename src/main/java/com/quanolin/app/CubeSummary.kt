package com.quanolin.app

/**
 * 雪球组合摘要。
 */
data class CubeSummary(
    val symbol: String,
    val name: String,
    val status: String,
    val lastCheckedAt: String?,
    val holdingCount: Int = 0,
    val totalWeight: Double = 0.0,
    val rebalanceCount: Int = 0,
    val todayRebalanceCount: Int = 0,
    val todayRebalanceSummary: String = "",
    val latestRebalanceAt: String? = null,
    val sourceType: String = "xueqiu_followed",
    val consecutiveFailures: Int = 0,
    val lastSuccessAt: String? = null,
    val relayStatus: String = "unknown",
    val relayObservedAt: String? = null,
)
