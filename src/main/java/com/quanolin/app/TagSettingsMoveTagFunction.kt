/*
 * Binds the tag list and the moving-tag marker into a (fromIndex, toIndex) lambda that calls
 * moveTag. It holds no reorder callback.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState

internal class TagSettingsMoveTagFunction(
    private val orderedTags: MutableState<List<WatchlistTag>>,
    private val movingTagId: MutableState<String?>
) : (Int, Int) -> Unit {
    override fun invoke(fromIndex: Int, toIndex: Int) {
        moveTag(orderedTags = orderedTags, movingTagId = movingTagId, fromIndex = fromIndex, toIndex = toIndex)
    }
}
