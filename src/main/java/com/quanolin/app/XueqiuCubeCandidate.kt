/*
 * Pairs a symbol with a display name for one candidate entry.
 */
package com.quanolin.app

internal data class XueqiuCubeCandidate(
    val symbol: String,
    val name: String,
)
