/*
 * Draws one cube card for the list position given by index and forwards a tap to onOpen with that
 * cube.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Item content of the monitor screen's cube list. */
internal class MonitorScreenItem(
    private val items: List<CubeSummary>,
    private val onOpen: (CubeSummary) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        CubeCard(
            cube = item,
            onOpen = remember(onOpen, item) {
                {
                    onOpen(item)
                }
            },
        )
    }
}
