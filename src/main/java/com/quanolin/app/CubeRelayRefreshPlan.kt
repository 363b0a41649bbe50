/*
 * Result of cubeRelayRefreshPlan: whether to fetch now, and the closed-session keys to record once
 * the fetch succeeds.
 */
package com.quanolin.app

data class CubeRelayRefreshPlan(
    val shouldRefresh: Boolean,
    val closedSessionKeys: Set<String> = emptySet(),
)
