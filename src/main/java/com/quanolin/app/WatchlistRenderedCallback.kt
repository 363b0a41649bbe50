package com.quanolin.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos

@Composable
internal fun WatchlistRenderedCallback(
    visibleStocks: List<WatchStock>,
    latestOnVisibleDataRendered: State<(() -> Unit)?>
) {
    // The effect reruns for each new list.
    LaunchedEffect(visibleStocks) {
        // An empty list never fires the callback.
        if (visibleStocks.isEmpty()) return@LaunchedEffect
        // Wait for the next frame so the visible rows have been drawn.
        withFrameNanos { }
        latestOnVisibleDataRendered.value?.invoke()
    }
}
