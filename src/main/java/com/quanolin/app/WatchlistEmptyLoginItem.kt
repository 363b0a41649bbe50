/*
 * Renders the empty-watchlist prompt with a login button. It shows an EmptyBlock whose body comes
 * from watchlistEmptyGuide, then an 8 dp gap, then a full-width button in BrandPrimary that calls
 * onLogin.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.WatchlistEmptyLoginItem(
    emptyTitle: String,
    syncStatus: String,
    emptyMessage: String,
    onLogin: () -> Unit,
    canUseWatchlist: Boolean
) {
    EmptyBlock(
        emptyTitle,
        watchlistEmptyGuide(syncStatus, emptyMessage, "")
    )

    Spacer(Modifier.height(8.dp))

    Button(
        onClick = onLogin,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary)
    ) {
        // ButtonLabelContent(canUseWatchlist) yields something callable, which is invoked on the
        // button's RowScope receiver to draw the label.
        ButtonLabelContent(canUseWatchlist)(this)
    }
}
