/*
 * Binds one tag to the delete callback so it can serve as a no-argument click handler.
 */
package com.quanolin.app

internal class TagSettingsDeleteAction(
    private val onDelete: (WatchlistTag
) -> Unit,
    private val tag: WatchlistTag
) : () -> Unit {
    override fun invoke() {
        onDelete(tag)
    }
}
