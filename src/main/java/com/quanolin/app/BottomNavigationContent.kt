/*
 * Draws the app's bottom tab bar for the current screen and turns each tab tap into a switchTab or
 * goHome call on the shared navController with startScreen. Login state is derived on each
 * composition from whether the bound profile is valid, and the notifications tab updates the
 * shared permission state before navigating.
 */
package com.quanolin.app

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

// Bottom navigation bar shown on screens that allow it; each tab callback is remembered per controller and start screen.
internal class BottomNavigationContent(
    private val screen: Screen,
    private val navController: NavHostController,
    private val startScreen: Screen,
    private val context: Context,
    private val profile: MutableState<XueqiuProfile?>,
    private val notificationPermissionGranted: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Screens without a bottom bar emit nothing and skip the callback setup below.
        if (!shouldShowBottomNavigation(screen)) return
        val isLoggedIn = isValidBoundProfile(profile.value)
        // The watchlist tab uses goHome, while the monitor tab switches to Screen.Home through
        // switchTab.
        val onHome = remember(navController, startScreen) { { goHome(navController, startScreen) } }
        val onHomeTab = remember(navController, startScreen) { { openHome(navController, startScreen) } }
        val onNotifications = remember(context, navController, startScreen) {
            {
                openNotifications(context, notificationPermissionGranted, navController, startScreen)
            }
        }
        // The account tab always targets Screen.Login; loggedIn is passed to the bar but does not
        // change this callback's destination.
        val onLogin = remember(navController, startScreen) { { openLogin(navController, startScreen) } }

        QuanoLinBottomNavigation(
            loggedIn = isLoggedIn,
            screen = screen,
            onWatchlist = onHome,
            onMonitor = onHomeTab,
            onNotifications = onNotifications,
            onAccount = onLogin,
        )
    }

    private companion object {
        fun openHome(navController: NavHostController, startScreen: Screen) {
            switchTab(navController, startScreen, Screen.Home)
        }

        // Refreshes the permission state before opening the notifications tab.
        fun openNotifications(
            context: Context,
            permissionGranted: MutableState<Boolean>,
            navController: NavHostController,
            startScreen: Screen,
        ) {
            // Reading the permission on every tap lets a grant or revoke made outside the app show
            // up when the tab opens.
            permissionGranted.value = context.isNotificationPermissionGranted()
            switchTab(navController, startScreen, Screen.Notifications)
        }

        fun openLogin(navController: NavHostController, startScreen: Screen) {
            switchTab(navController, startScreen, Screen.Login)
        }
    }
}
