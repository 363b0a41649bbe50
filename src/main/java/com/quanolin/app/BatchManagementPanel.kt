package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Batch management bar: the selected count, then set tag, create alert, clear and done. The
 * actions that work on the selection are disabled while nothing is selected.
 */
@Composable
internal fun BatchManagementPanel(
    selectedCount: Int,
    onClear: () -> Unit,
    onTag: () -> Unit,
    onAlert: () -> Unit,
    onExit: () -> Unit,
) {
    CardBlock {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "已选 $selectedCount 只",
                modifier = Modifier.weight(1f),
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
            TextButton(onClick = onTag, enabled = selectedCount > 0, content = research_9cf)
            TextButton(onClick = onAlert, enabled = selectedCount > 0, content = research_10cf)
            TextButton(onClick = onClear, enabled = selectedCount > 0, content = research_8cf)
            TextButton(onClick = onExit, content = research_7cf)
        }
    }
}
