/*
 * Describes a watchlist tag: id, name, color and its sort position.
 */
package com.quanolin.app

data class WatchlistTag(
    val id: String,
    val name: String,
    val color: String,
    val sortOrder: Int,
)
