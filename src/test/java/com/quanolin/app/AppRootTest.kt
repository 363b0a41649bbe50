/*
 * Launches MainActivity under Robolectric with the backend rule ordered before the Compose rule,
 * and drives the bottom navigation through test tags. Except for the signed-out test, each test
 * first binds the backend's account. It then launches through ActivityScenario or a Robolectric
 * controller and waits with awaitScreen, which pairs expected content with the selected tab.
 * Launch intents come from appLaunchIntent and appLaunchTarget. The restart test stops the
 * backend, so its second launch can use only the SharedPreferences written during the first.
 */
package com.quanolin.app

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From MainActivity against the stand-in: the root's start screen, tab navigation,
 * start-up restore of a bound account, launch intents (at start and to the running activity) and
 * the saved theme.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class AppRootTest {
    /**
     * order = 0 makes this the outer rule, so the backend is up before the Compose rule starts and
     * stays up until after it ends.
     */
    @get:Rule(order = 0)
    val backend = StandInBackend()

    /**
     * An empty rule launches nothing itself; it finds the Compose hierarchy of whichever activity
     * the test launches.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Matches any node whose test tag starts with watch-stock-row-, so any watchlist row matches
     * whatever its symbol; a node without a tag gives an empty string and fails.
     */
    private val stockRow = SemanticsMatcher("a watchlist row") {
        it.config.getOrNull(SemanticsProperties.TestTag).orEmpty().startsWith("watch-stock-row-")
    }

    @Test
    fun boundAccountStartsOnWatchlistAndTabsSwitch() {
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            // Each click is followed by a wait for content unique to that tab, so the selected-tab
            // assertion runs only after the switch has happened.
            awaitScreen("bottom-nav-watchlist", hasTestTag("watchlist-screen"))
            compose.onNodeWithTag("bottom-nav-monitor").performClick()
            awaitScreen("bottom-nav-monitor", hasText("组合监控"))
            compose.onNodeWithTag("bottom-nav-notifications").performClick()
            awaitScreen("bottom-nav-notifications", hasTestTag("notification-list"))
            compose.onNodeWithTag("bottom-nav-account").performClick()
            awaitScreen("bottom-nav-account", hasTestTag("account-identity-card"))
            compose.onNodeWithTag("bottom-nav-watchlist").performClick()
            awaitScreen("bottom-nav-watchlist", hasTestTag("watchlist-screen"))
        }
    }

    @Test
    fun restartKeepsTheBoundStartAndTheCachedWatchlist() {
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            awaitScreen("bottom-nav-watchlist", hasTestTag("watch-market-tab-全球"))
            // Clicked in the unmerged tree, the same tree in which awaitScreen found the tag.
            compose.onNodeWithTag("watch-market-tab-全球", useUnmergedTree = true).performClick()
            awaitScreen("bottom-nav-watchlist", stockRow)
            // Waits until both values are saved: the selected market in quanolin_startup_snapshot
            // and a non-empty watchlist snapshot in quanolin. Closing the activity earlier could
            // leave the relaunch without them.
            compose.waitUntil(timeoutMillis = 10_000) {
                ApplicationProvider.getApplicationContext<Context>()
                    .getSharedPreferences("quanolin_startup_snapshot", Context.MODE_PRIVATE)
                    .getString("watchlist_selected_market", "") == "全球" &&
                    context.getSharedPreferences("quanolin", Context.MODE_PRIVATE)
                        .getString("startup_watchlist_snapshot_v1", "").orEmpty().isNotEmpty()
            }
        }
        // A fresh start reads the bound profile, the last watchlist and its tab from local storage only.
        backend.stop()
        ActivityScenario.launch(MainActivity::class.java).use {
            // A stock row appears with the backend stopped, so the rows must come from the saved
            // snapshot.
            awaitScreen("bottom-nav-watchlist", stockRow)
            compose.onNodeWithTag("bottom-nav-monitor").performClick()
            awaitScreen("bottom-nav-monitor", hasText("组合监控"))
        }
    }

    @Test
    fun monitorLaunchIntentOpensMonitorOnce() {
        backend.bindAccount()
        // The !! fails the test if appLaunchTarget returns null for monitor.
        ActivityScenario.launch<MainActivity>(appLaunchIntent(context, appLaunchTarget("monitor")!!)).use { scenario ->
            awaitScreen("bottom-nav-monitor", hasText("组合监控"))
            // The request is used up: a restart of the activity keeps the tab the user moved to.
            compose.onNodeWithTag("bottom-nav-notifications").performClick()
            awaitScreen("bottom-nav-notifications", hasTestTag("notification-list"))
            // recreate() rebuilds the activity with the same launch intent; the notifications tab
            // staying selected shows the monitor request is not applied again.
            scenario.recreate()
            awaitScreen("bottom-nav-notifications", hasTestTag("notification-list"))
        }
    }

    @Test
    fun cubeDetailLaunchIntentOpensThatCube() {
        backend.bindAccount()
        // The padded lower-case symbol checks that the target is normalised, since the detail must
        // show ZH000002.
        val target = appLaunchTarget("cube_detail", symbol = " zh000002 ", name = "科技成长")!!
        ActivityScenario.launch<MainActivity>(appLaunchIntent(context, target)).use {
            compose.waitUntil(timeoutMillis = 10_000) {
                compose.onAllNodes(hasTestTag("cube-detail")).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText("科技成长").assertExists()
            compose.onNodeWithText("ZH000002").assertExists()
        }
    }

    @Test
    fun newIntentToTheRunningActivityNavigatesAndUnknownOnesAreIgnored() {
        backend.bindAccount()
        // The controller delivers a new intent as the system does to a single-top activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitScreen("bottom-nav-watchlist", hasTestTag("watchlist-screen"))
        controller.newIntent(appLaunchIntent(context, appLaunchTarget("notifications")!!))
        awaitScreen("bottom-nav-notifications", hasTestTag("notification-list"))
        // An intent with an unknown destination value; after waitForIdle the notifications tab
        // must still be selected.
        controller.newIntent(Intent(context, MainActivity::class.java).putExtra("quanolin.destination", "portfolio"))
        compose.waitForIdle()
        awaitScreen("bottom-nav-notifications", hasTestTag("notification-list"))
        // The controller is not closed automatically, so the activity is torn down by hand.
        controller.pause().stop().destroy()
    }

    @Test
    fun savedNightModeAndFontSizeApplyAtStart() {
        backend.bindAccount()
        // Both settings are saved before launch so that only the start-up read can apply them.
        ThemeModeStore(context).saveDarkMode(true)
        ThemeModeStore(context).saveFontSize(AppFontSize.Small)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag("bottom-nav-account").performClick()
            awaitScreen("bottom-nav-account", hasText("夜间模式 · 小字号"))
            val layouts = mutableListOf<TextLayoutResult>()
            // GetTextLayoutResult fills layouts with the text's layout, which exposes the colour
            // and density it was drawn with.
            compose.onNodeWithText("夜间模式 · 小字号", useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            val input = layouts.first().layoutInput
            assertEquals(NightNeutralPalette.textMuted, input.style.color)
            // The small size scales the system font scale by 0.9; with a system scale of 1.0 the
            // expected density fontScale is 0.9, within 0.001.
            assertEquals(context.resources.configuration.fontScale * 0.9f, input.density.fontScale, 0.001f)
        }
    }

    @Test
    fun unknownDestinationKeepsTheStartScreen() {
        backend.bindAccount()
        val intent = Intent(context, MainActivity::class.java).putExtra("quanolin.destination", "portfolio")
        ActivityScenario.launch<MainActivity>(intent).use {
            awaitScreen("bottom-nav-watchlist", hasTestTag("watchlist-screen"))
        }
    }

    @Test
    fun signedOutEveryDestinationLandsOnAccount() {
        // No account is bound here, so every destination, cube_detail with a symbol included, must
        // end on the account tab's login web view.
        for (destination in listOf("monitor", "notifications", "cube_detail", "account")) {
            val target = appLaunchTarget(destination, symbol = "ZH000001")!!
            ActivityScenario.launch<MainActivity>(appLaunchIntent(context, target)).use {
                awaitScreen("bottom-nav-account", hasTestTag("login-webview"))
            }
        }
    }

    /**
     * Waits up to 10 s for any node matching content in the unmerged tree, then asserts that the
     * node tagged tab is selected; a timeout fails the test.
     */
    private fun awaitScreen(tab: String, content: SemanticsMatcher) {
        compose.waitUntil(timeoutMillis = 10_000) {
            compose.onAllNodes(content, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithTag(tab).assertIsSelected()
    }
}
