/*
 * Carries a launch destination plus an optional symbol, display name and request id.
 */
package com.quanolin.app

data class AppLaunchTarget(
    val destination: String,
    val symbol: String = "",
    val name: String = "",
    val requestId: String = "",
)
