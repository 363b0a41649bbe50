/*
 * Supplies the save button's text: a saving message while savingDelegate is true, otherwise the
 * match count, so 12 gives "查看 12 只".
 */
package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SaveButtonLabel(
    private val matchCount: Int,
    private val savingDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        filterButton: RowScope,
    ) {
        Text(
            text = if (savingDelegate.value) "正在保存" else "查看 $matchCount 只",
        )
    }
}
