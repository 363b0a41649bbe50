/*
 * Passes each collected scrolling flag to whichever reporter the State holds at that moment.
 */
package com.quanolin.app

import androidx.compose.runtime.State

internal suspend fun WatchlistScrollStateCollector(
    latestScrollStateReporter: State<(Boolean) -> Unit>,
    value: Boolean
) {
    latestScrollStateReporter.value(value)
}
