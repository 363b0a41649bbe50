/*
 * Watches whether the lazy list is scrolling and reports each change through a reporter read from
 * a State, so the newest callback is used without restarting the effect. The effect restarts only
 * when a different list state is passed in.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
internal fun WatchlistScrollStateMonitor(
    listState: LazyListState,
    latestScrollStateReporter: State<(Boolean) -> Unit>
) {
    LaunchedEffect(listState) {
        try {
            // distinctUntilChanged lets only changes through, so the reporter sees true/false
            // transitions, and collectLatest cancels a report still running when a newer value
            // arrives.
            snapshotFlow { listState.isScrollInProgress }
                .distinctUntilChanged()
                .collectLatest { WatchlistScrollStateCollector(latestScrollStateReporter, it) }
        } finally {
            // Report "not scrolling" once the monitor stops.
            latestScrollStateReporter.value(false)
        }
    }
}
