package com.quanolin.app

import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos

/**
 * Only waiting for the frame matters, so the frame time is dropped.
 */
private fun ignorePresentationFrameNanos(@Suppress("UNUSED_PARAMETER") nanos: Long) = Unit

/**
 * Waits for the next frame, then reports a displayable stock to the latest callback.
 */
suspend fun observeStockInfoRendered(
    info: WatchStock?,
    latestOnInfoRendered: State<(WatchStock) -> Unit>,
) {
    // Null or non-displayable stocks return without waiting or reporting.
    val stock = info ?: return
    if (!isDisplayableQuote(stock)) return
    withFrameNanos(::ignorePresentationFrameNanos)
    // Reading value after the frame uses the newest callback.
    latestOnInfoRendered.value(stock)
}
