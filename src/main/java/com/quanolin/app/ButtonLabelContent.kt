package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of the account button, depending on whether the watchlist can be used. */
internal class ButtonLabelContent(
    private val canUseWatchlist: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        // canUseWatchlist is fixed at construction, so a changed login state needs a new instance.
        Text(if (canUseWatchlist) "查看账号状态" else "去登录雪球")
    }
}
