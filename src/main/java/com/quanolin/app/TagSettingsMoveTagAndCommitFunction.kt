/*
 * Binds the shared tag list, the moving-tag marker and the reorder callback into a (fromIndex,
 * toIndex) lambda. Each call is passed on to moveTagAndCommit, so callers supply only the two
 * indices.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState

internal class TagSettingsMoveTagAndCommitFunction(
    private val onReorder: (List<String
>) -> Unit,
    private val orderedTags: MutableState<List<WatchlistTag
>>,
    private val movingTagId: MutableState<String?
>
) : (Int, Int) -> Unit {
    override fun invoke(fromIndex: Int, toIndex: Int) {
        moveTagAndCommit(
            onReorder = onReorder,
            orderedTags = orderedTags,
            movingTagId = movingTagId,
            fromIndex = fromIndex,
            toIndex = toIndex
        )
    }
}
