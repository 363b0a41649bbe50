/*
 * Builds the body of a tag-picking dialog. It is a scrollable column, capped at 420dp tall,
 * holding a full-width button that reports no tag, followed by one button for each entry in tags
 * that reports that tag. Every choice goes back through the single onSelect callback.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class BatchTagDialogContent(
    private val onSelect: (WatchlistTag?) -> Unit,
    private val tags: List<WatchlistTag>
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 420.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Passing null to onSelect is how this option says that no tag is chosen.
            val onUnassignedClick = { onSelect(null) }
            TextButton(
                onClick = onUnassignedClick,
                modifier = Modifier.fillMaxWidth(),
                content = research_4cf
            )
            // Buttons follow the order of tags, so an empty list leaves only the no-tag button.
            tags.forEach { tag ->
                val onTagClick = { onSelect(tag) }
                TextButton(
                    onClick = onTagClick,
                    modifier = Modifier.fillMaxWidth(),
                    content = {
                        TagOptionContent(tag, onSelect).invoke(this)
                    }
                )
            }
        }
    }
}
