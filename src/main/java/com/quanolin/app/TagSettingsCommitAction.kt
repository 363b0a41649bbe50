/*
 * Ends a drag reorder by clearing the moving-tag marker and then sending the current tag order to
 * onReorder as a list of ids.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class TagSettingsCommitAction(
    private val onReorder: (List<String
>) -> Unit,
    private val movingTagId: MutableState<String?
>,
    private val latestOrderedTags: State<List<WatchlistTag
>>
) : () -> Unit {
    override fun invoke() {
        movingTagId.value = null
        // The State is read at call time, so a reference captured earlier still sees the latest
        // order.
        val orderedIds = latestOrderedTags.value.map { it.id }
        onReorder(orderedIds)
    }
}
