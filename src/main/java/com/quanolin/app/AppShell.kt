/*
 * Draws the app's four-tab bottom bar inside FloatingNavigationBar, one CompactNavigationItem per
 * tab in a single Row. Each item takes the Row's scope so it can claim an equal share of the
 * width. Which tab is highlighted depends on the current Screen and on loggedIn, and each tap
 * simply calls the callback passed in. The watchlist, monitor and notification tabs are disabled
 * while logged out, but the account tab stays enabled.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Takes the RowScope explicitly because weight is only available inside a Row, and equal weights
 * of 1 split the bar evenly across items.
 */
@Composable
private fun CompactNavigationItem(
    scope: RowScope,
    label: String,
    mark: QuanoLinNavMark,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The disabled check comes first, so a disabled tab is drawn faded even if selected were true,
    // and only an enabled selected tab gets the brand color.
    val tint = when {
        !enabled -> TextMuted.copy(alpha = 0.32f)
        selected -> BrandPrimary
        else -> TextMuted
    }
    with(scope) {
        Column(
            modifier = modifier
                .weight(1f)
                .fillMaxHeight()
                .selectable(selected = selected, enabled = enabled, role = Role.Tab, onClick = onClick),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon gets its color from LocalContentColor here rather than from a parameter, so
            // it matches the label tint.
            CompositionLocalProvider(LocalContentColor provides tint) {
                QuanoLinNavIcon(
                    mark = mark,
                    description = label,
                    modifier = Modifier.size(22.dp),
                )
            }
            Spacer(Modifier.height(1.dp))
            // A single line keeps a label from wrapping inside a narrow quarter-width cell.
            Text(
                label,
                color = tint,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
fun QuanoLinBottomNavigation(
    loggedIn: Boolean,
    screen: Screen,
    onWatchlist: () -> Unit,
    onMonitor: () -> Unit,
    onNotifications: () -> Unit,
    onAccount: () -> Unit,
) {
    val density = LocalDensity.current
    // Taller bar when the user has enlarged the system font
    val contentHeight = if (density.fontScale > 1.15f) {
        // The comparison is strictly greater-than, so a font scale of 1.15 still gets 58dp while
        // 1.2 gets 64dp.
        64.dp
    } else {
        58.dp
    }
    FloatingNavigationBar {
        Row(
            modifier = Modifier.height(contentHeight)
                .testTag("bottom-navigation-content"),
        ) {
            // The tab stays highlighted on search, stock detail and compare screens too, and the
            // loggedIn check keeps it unhighlighted when logged out.
            CompactNavigationItem(
                scope = this,
                label = "自选",
                mark = QuanoLinNavMark.Watchlist,
                selected = loggedIn && screen in listOf(
                    Screen.Watchlist,
                    Screen.WatchlistSearch,
                    Screen.StockDetail,
                    Screen.StockCompare,
                ),
                onClick = onWatchlist,
                modifier = Modifier.testTag("bottom-nav-watchlist"),
                enabled = loggedIn,
            )
            // Both Home and Detail count as the monitor tab.
            CompactNavigationItem(
                scope = this,
                label = "监控",
                mark = QuanoLinNavMark.Monitor,
                selected = loggedIn && screen in listOf(Screen.Home, Screen.Detail),
                onClick = onMonitor,
                modifier = Modifier.testTag("bottom-nav-monitor"),
                enabled = loggedIn,
            )
            CompactNavigationItem(
                scope = this,
                label = "通知",
                mark = QuanoLinNavMark.Notifications,
                selected = loggedIn && screen == Screen.Notifications,
                onClick = onNotifications,
                modifier = Modifier.testTag("bottom-nav-notifications"),
                enabled = loggedIn,
            )
            // No enabled argument is passed, so it defaults to true, and selection ignores
            // loggedIn, so this tab shows as selected on the Login screen before sign-in.
            CompactNavigationItem(
                scope = this,
                label = "我的",
                mark = QuanoLinNavMark.Account,
                selected = screen in listOf(
                    Screen.Login,
                    Screen.AccountConnection,
                    Screen.Settings,
                    Screen.About,
                ),
                onClick = onAccount,
                modifier = Modifier.testTag("bottom-nav-account"),
            )
        }
    }
}
