/*
 * Carries a sync result; updatedAt defaults to null and diagnostics to empty.
 */
package com.quanolin.app

data class WatchlistSync(
    val status: String,
    val message: String,
    val stocks: List<WatchStock>,
    val updatedAt: String? = null,
    val diagnostics: String = "",
)
