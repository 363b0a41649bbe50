/*
 * Draws one TodayRebalanceCard for the item at a given index in a lazy list, with a click that
 * opens that cube.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyItemScope

class MonitorScreenDefault4(
    private val items: List<CubeSummary>,
    private val onOpen: (CubeSummary) -> Unit,
    private val todayCubes: List<CubeSummary>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cube = items[index]
        // Width depends on todayCubes, not items: with exactly one cube in todayCubes the card is
        // 336.dp, otherwise 286.dp, e.g. three cubes give 286.dp each.
        TodayRebalanceCard(
            cube     = cube,
            onOpen   = { onOpen(cube) },
            modifier = Modifier.width(if (todayCubes.size == 1) 336.dp else 286.dp)
        )
    }
}
