/*
 * Suggests a tag by name and color; reason defaults to empty.
 */
package com.quanolin.app

data class WatchlistTagSuggestion(
    val name: String,
    val color: String,
    val reason: String = "",
)
