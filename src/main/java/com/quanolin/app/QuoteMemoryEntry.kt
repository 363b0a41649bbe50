/*
 * Pairs a watched stock quote with the millisecond time it was loaded.
 */
package com.quanolin.app

internal data class QuoteMemoryEntry(
    val stock: WatchStock,
    val loadedAtMs: Long
)
