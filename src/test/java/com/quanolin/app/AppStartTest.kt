package com.quanolin.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signedOutBottomNavigationOffersOnlyTheAccountTab() {
        compose.onNodeWithTag("bottom-nav-account").assertIsEnabled()
        compose.onNodeWithTag("bottom-nav-watchlist").assertIsNotEnabled()
        compose.onNodeWithTag("bottom-nav-monitor").assertIsNotEnabled()
        compose.onNodeWithTag("bottom-nav-notifications").assertIsNotEnabled()
    }
}
