/*
 * Sets a row's accessibility description to its one-based position, so index 0 is read out as "第 1
 * 位".
 */
package com.quanolin.app

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class WatchlistRowPositionSemantics(private val index: Int) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "第 ${index + 1} 位"
    }
}
