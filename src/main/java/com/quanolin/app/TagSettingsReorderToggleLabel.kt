package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Label of the tag list's reorder button. It reads the mode at composition, with the same wording
 * as the watchlist header's reorder toggle.
 */
internal class TagSettingsReorderToggleLabel(private val reorderMode: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (reorderMode.value) "完成" else "排序")
    }
}
