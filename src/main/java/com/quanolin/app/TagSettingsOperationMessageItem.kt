/*
 * Shows an operation-failure message as a lazy list item through DataWarningBlock, with a fixed
 * title and a dismiss button that calls onDismissOperationMessage.
 */
package com.quanolin.app

import androidx.compose.runtime.Composable

private class TagSettingsOperationMessageItem(
    private val operationMessage: String,
    private val onDismissOperationMessage: () -> Unit
) {
    @Composable
    operator fun invoke(
        item: androidx.compose.foundation.lazy.LazyItemScope
    ) {
        DataWarningBlock(
            "操作未完成",
            operationMessage,
            "知道了",
            onDismissOperationMessage
        )
    }
}
