/*
 * Checks that with no bound account the bottom navigation enables only the account tab.
 * MainActivity is launched against the backend rule, which is ordered before the Compose rule that
 * looks up the tabs.
 */
package com.quanolin.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0)
    val backend = StandInBackend()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun signedOutBottomNavigationOffersOnlyTheAccountTab() {
        // There is no bindAccount call, so the app starts signed out; the scenario is left open
        // for the assertions that follow.
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithTag("bottom-nav-account").assertIsEnabled()
        compose.onNodeWithTag("bottom-nav-watchlist").assertIsNotEnabled()
        compose.onNodeWithTag("bottom-nav-monitor").assertIsNotEnabled()
        compose.onNodeWithTag("bottom-nav-notifications").assertIsNotEnabled()
    }
}
