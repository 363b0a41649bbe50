package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of the column header's reorder toggle button: [reorderMode] true shows "完成", false shows "调整". */
internal class WatchlistColumnHeaderLabel(
    private val reorderMode: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reads only the captured flag, so the caller must build a new instance for the text to
        // change.
        Text(
            text = if (reorderMode) "完成" else "调整",
            color = BrandPrimary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
