package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

// Content of the outlined action button in the data warning block.
internal fun DataWarningActionContent(actionText: String): @Composable RowScope.() -> Unit = {
    Text(
        actionText,
        color = BrandPrimary,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.labelMedium,
    )
}
