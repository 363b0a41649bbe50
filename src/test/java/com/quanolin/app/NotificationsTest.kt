package com.quanolin.app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.igexin.sdk.message.GTNotificationMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * Order 0 makes this the outer rule, so its before() runs ahead of the compose rule and its
     * after() runs last.
     */
    @get:Rule(order = 0)
    val backend = StandInBackend()

    /**
     * An empty rule launches nothing; each test starts MainActivity itself, so one test can launch
     * twice, to simulate a restart, or not at all.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every read takes the shadow of the current system NotificationManager, whose
     * allNotifications lists what has been posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * The switch has no tag of its own, so it is found as the toggleable node that shares a parent
     * with the "组合调仓提醒" label.
     */
    private val rebalanceSwitch = isToggleable() and hasAnySibling(hasText("组合调仓提醒"))

    /**
     * Builds the message object the SDK would deliver; title and content default to empty when a
     * test does not need them.
     */
    private fun push(id: String, title: String = "", content: String = "") = GTNotificationMessage().apply {
        messageId = id
        this.title = title
        this.content = content
    }

    private fun pushTokens(): List<String> = backend.state().getJSONArray("pushTokens").let { tokens ->
        (0 until tokens.length()).map { tokens.getJSONObject(it).getString("pushToken") }
    }

    /**
     * Throws once 10 seconds pass without a node carrying the tag, which fails the test.
     */
    private fun waitForTag(tag: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Waits for the nav item before clicking because composition after launch is asynchronous,
     * then waits for the list to replace the previous tab.
     */
    private fun openNotificationsTab() {
        waitForTag("bottom-nav-notifications")
        compose.onNodeWithTag("bottom-nav-notifications").performClick()
        waitForTag("notification-list")
    }

    @Test
    fun pushMessageArrivingFromGetuiShowsInTheNotificationsTab() {
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            openNotificationsTab()
            // The list is already open, so the record must appear while the tab is showing, not
            // only on a later visit.
            QuanoLinGetuiIntentService().onNotificationMessageArrived(app, push("m1", "组合调仓", "卖出 贵州茅台"))
            // A blank title falls back to the fixed label.
            QuanoLinGetuiIntentService().onNotificationMessageArrived(app, push("m2", " ", "系统消息"))
            // performScrollToNode fails when no child matches, so scrolling also proves the record
            // is in the list.
            compose.onNodeWithTag("notification-list").performScrollToNode(hasText("卖出 贵州茅台"))
            // The record's tag is built from "notification-record-getui-" and the message id.
            compose.onNodeWithTag("notification-record-getui-m1").assertExists()
            compose.onNodeWithTag("notification-list").performScrollToNode(hasText("雪屋通知"))
        }
    }

    @Test
    fun clientIdReachesTheServerPushTokens() {
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The id arrives with the account bound and the activity running, so registration goes
            // through at once.
            QuanoLinGetuiIntentService().onReceiveClientId(app, "cid-bound")
            compose.waitUntil(timeoutMillis = 10_000) { "cid-bound" in pushTokens() }
        }
    }

    @Test
    fun clientIdSavedWhileSignedOutIsRegisteredAfterSignIn() {
        // No account is bound and no activity is running at this point.
        QuanoLinGetuiIntentService().onReceiveClientId(app, "cid-later")
        // Signed out, the registration fails and is reported; the id stays saved for later.
        compose.waitUntil(timeoutMillis = 10_000) {
            // The whole clientLogs array is stringified and searched for the failure text, so its
            // exact shape does not matter.
            backend.state().getJSONArray("clientLogs").toString().contains("推送设备注册失败")
        }
        assertTrue(pushTokens().isEmpty())
        // Binding and then launching must register the saved id with no new onReceiveClientId
        // call.
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(timeoutMillis = 10_000) { "cid-later" in pushTokens() }
        }
    }

    @Test
    fun rebalanceSwitchOffSurvivesRestartAndStopsRebalanceNotifications() {
        // Granting the permission means only the switch can stop the rebalance notification below.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        backend.bindAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            openNotificationsTab()
            compose.onNode(rebalanceSwitch).assertIsOn().performClick().assertIsOff()
        }
        // A second launch acts as a restart; the switch must still read off.
        ActivityScenario.launch(MainActivity::class.java).use {
            openNotificationsTab()
            compose.onNode(rebalanceSwitch).assertIsOff()
            app.postAppNotification("rebalance", "rebalance-1", "组合调仓", "SZ000001")
            // The rebalance notification was suppressed while the switch is off.
            assertEquals(0, notifications.allNotifications.size)
            // The record is still kept in the history, and other types still post.
            assertEquals("rebalance-1", NotificationHistoryStore(app).load().first().id)
            // The credential type does not follow the rebalance switch, so the count rises to one.
            app.postAppNotification("credential", "credential-1", "雪球登录已过期", "")
            assertEquals(1, notifications.allNotifications.size)
        }
    }

    @Test
    fun withoutPermissionNothingIsPostedButHistoryKeepsIt() {
        // Works from the Application alone, with no activity launched and no account bound.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.postAppNotification("credential", "credential-2", "雪球登录已过期", "")
        assertEquals(0, notifications.allNotifications.size)
        assertEquals("credential-2", NotificationHistoryStore(app).load().first().id)
    }

    @Test
    fun clickingAPushOpensTheNotificationsTab() {
        backend.bindAccount()
        // No activity is running; the service starts one, and the shadow captures its intent.
        QuanoLinGetuiIntentService().onNotificationMessageClicked(app, push("m3", "组合调仓"))
        val started = shadowOf(app).nextStartedActivity
        assertNotNull(started)
        // The captured intent is launched as is, so the tab choice must come from that intent.
        ActivityScenario.launch<MainActivity>(started).use {
            waitForTag("notification-list")
            compose.onNodeWithTag("bottom-nav-notifications").assertIsSelected()
        }
    }

    @Test
    fun tappingARebalanceRecordOpensTheMonitorTab() {
        backend.bindAccount()
        // Posted before launch, so the record is already in the history when the list first
        // composes.
        app.postAppNotification("rebalance", "rebalance-2", "组合调仓", "SZ000001")
        ActivityScenario.launch(MainActivity::class.java).use {
            openNotificationsTab()
            compose.onNodeWithTag("notification-list").performScrollToNode(hasTestTag("notification-record-rebalance-2"))
            compose.onNodeWithTag("notification-record-rebalance-2").performClick()
            compose.onNodeWithTag("bottom-nav-monitor").assertIsSelected()
        }
    }

    @Test
    fun notificationChannelsExistFromStart() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForIdle()
            val manager = app.getSystemService(NotificationManager::class.java)!!
            // The channel id doubles as the assertion message, so a failure names the missing
            // channel.
            for (channel in listOf("rebalance", "credential", "system")) {
                assertNotNull(channel, manager.getNotificationChannel(channel))
            }
        }
    }
}
