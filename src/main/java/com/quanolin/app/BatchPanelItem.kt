/*
 * Renders the batch-management panel inside a lazy list item, passing it the size of the current
 * selection and four callbacks. Each callback writes straight into one of the shared mutable
 * states given to the constructor, so the dialogs and mode flags are owned and shown elsewhere.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** List item with the batch management actions for the selected symbols. */
internal class BatchPanelItem(
    private val batchSymbols: MutableState<Set<String>>,
    private val showBatchTagDialog: MutableState<Boolean>,
    private val showBatchAlertDialog: MutableState<Boolean>,
    private val batchMode: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        BatchManagementPanel(
            selectedCount = batchSymbols.value.size,
            onClear = remember {
                {
                    batchSymbols.value = emptySet()
                }
            },
            onTag = remember {
                {
                    showBatchTagDialog.value = true
                }
            },
            onAlert = remember {
                {
                    showBatchAlertDialog.value = true
                }
            },
            onExit = remember {
                {
                    batchMode.value = false
                    // Leaving batch mode also empties the selection, so batch mode starts again
                    // with nothing selected.
                    batchSymbols.value = emptySet()
                }
            },
        )
    }
}
