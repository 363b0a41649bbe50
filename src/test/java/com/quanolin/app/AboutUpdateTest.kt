/*
 * Drives MainActivity through the 我的 tab into 关于 and checks how the update flow reacts to what the
 * backend rule offers. launchAndCheck only reaches 关于 and taps 检查新版本. downloadOfferedUpdate goes
 * on through 下载并安装 and then acts as the system would: it reads the download id the app saved in
 * preferences, fetches the file from the request's URI, serves those bytes through the content
 * resolver, marks the request successful and broadcasts ACTION_DOWNLOAD_COMPLETE. The tests then
 * expect either an ACTION_VIEW intent for the package type or the failure text with no started
 * activity.
 */
package com.quanolin.app

import android.app.Application
import android.app.DownloadManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import java.io.ByteArrayInputStream
import java.net.URL

/**
 * 关于: the version check, the release notes and the in-app update, from MainActivity
 * against the backend stand-in. DownloadManager is Robolectric's shadow: the test fetches the
 * package from the stand-in itself, marks the download successful and broadcasts its completion.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [AboutUpdateTest.PendingDownloadManager::class])
class AboutUpdateTest {
    /** Like the system's, a download reads as pending once enqueued (Robolectric's reads status 0). */
    @Implements(DownloadManager::class)
    class PendingDownloadManager : ShadowDownloadManager() {
        /**
         * The id still comes from the shadow's own enqueue. Only the recorded request's status is
         * changed afterwards.
         */
        @Implementation
        override fun enqueue(request: DownloadManager.Request): Long =
            super.enqueue(request).also { shadowOf(request).status = DownloadManager.STATUS_PENDING }
    }

    /**
     * Order 0 makes this the outer rule, so it is set up before the compose rule and torn down
     * after it.
     */
    @get:Rule(order = 0)
    val backend = StandInBackend()

    // A standard test dispatcher resumes the app's coroutines on the main thread, as the app's own
    // dispatcher does; the rule's default unconfined one would resume them on IO threads.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    /**
     * A getter, so each use reads the application context that is current for the running test.
     */
    private val application: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Polls for up to ten seconds and fails the test if no node with exactly this text has
     * appeared by then.
     */
    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Bound, 我的 → 关于 (whatever the row says) → 检查新版本. */
    private fun launchAndCheck(): ActivityScenario<MainActivity> {
        // Binding before launch lets the app start on the account screens rather than on the login
        // page.
        backend.bindAccount()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithTag("bottom-nav-account").performClick()
        // The 关于 row's label depends on whether an update is known, so either text is accepted as
        // the row to open.
        val aboutRow = hasText("关于雪屋") or hasText("发现新版本", substring = true)
        compose.waitUntil(timeoutMillis = 10_000) { compose.onAllNodes(aboutRow).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(aboutRow).performClick()
        waitForText("检查新版本")
        compose.onNodeWithText("检查新版本").performClick()
        return scenario
    }

    /**
     * Offers V 0.7.0, starts 下载并安装, then finishes the system download with the package the
     * stand-in serves, changed by [tamper], and broadcasts the completion; [meanwhile] runs while
     * the download is under way.
     */
    private fun downloadOfferedUpdate(
        tamper: (ByteArray) -> ByteArray,
        meanwhile: (ActivityScenario<MainActivity>) -> Unit = {},
    ): ActivityScenario<MainActivity> {
        backend.bindAccount()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithTag("bottom-nav-account").performClick()
        // The row already names V 0.7.0 before any manual check, so the offer is known when 我的
        // opens.
        waitForText("发现新版本 V 0.7.0")
        compose.onNodeWithText("发现新版本 V 0.7.0").performClick()
        waitForText("检查新版本")
        compose.onNodeWithText("检查新版本").performClick()
        waitForText("发现 V 0.7.0")
        compose.onNodeWithText("自选股同步更稳定").assertExists()
        compose.onNodeWithText("下载并安装").performClick()
        waitForText("V 0.7.0 等待系统下载")
        // This runs before the download is completed, so a test can leave 关于 or switch activities
        // while the app waits for the broadcast.
        meanwhile(scenario)

        val manager = application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The file and key names must match what the app writes. -1 is only the fallback when
        // nothing was stored.
        val downloadId = application.getSharedPreferences("quanolin_app_update", Context.MODE_PRIVATE)
            .getLong("download_id", -1L)
        val request = shadowOf(manager).getRequest(downloadId)
        val shadowRequest = shadowOf(request)
        assertEquals(backend.url + "/downloads/quanolin-0.7.0.apk", shadowRequest.uri.toString())
        // The bytes are fetched over HTTP from the same URI the app requested, so tamper changes
        // exactly the package the app will check.
        val bytes = tamper(URL(shadowRequest.uri.toString()).readBytes())
        val fileUri: Uri = ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), downloadId)
        shadowOf(application.contentResolver).registerInputStreamSupplier(fileUri) { ByteArrayInputStream(bytes) }
        // Equal total and received sizes make the download read as complete.
        shadowRequest.totalSize = bytes.size.toLong()
        shadowRequest.bytesSoFar = bytes.size.toLong()
        shadowRequest.status = DownloadManager.STATUS_SUCCESSFUL
        application.sendBroadcast(
            Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId),
        )
        // Idling the main looper delivers the broadcast and runs the work it posts before the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle()
        return scenario
    }

    @Test
    fun verifiedDownloadOfTheNewerVersionOpensTheInstaller() {
        // The identity tamper leaves the bytes untouched, so their checksum matches the one
        // offered.
        val scenario = downloadOfferedUpdate(tamper = { it })
        // peek leaves the intent queued, so nextStartedActivity on the next line can still take
        // it.
        compose.waitUntil(timeoutMillis = 10_000) { shadowOf(application).peekNextStartedActivity() != null }
        val install = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        scenario.close()
    }

    @Test
    fun downloadFinishingAfterLeavingAboutStillOpensTheInstaller() {
        // Going back leaves 关于 before the download finishes. Waiting for the row confirms that 我的
        // is showing.
        val scenario = downloadOfferedUpdate({ it }) { scenario ->
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitForText("发现新版本 V 0.7.0")
        }
        compose.waitUntil(timeoutMillis = 10_000) { shadowOf(application).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW, shadowOf(application).nextStartedActivity.action)
        scenario.close()
    }

    @Test
    fun downloadFinishingAfterAnotherActivityTookOverStillOpensTheInstaller() {
        // Off 关于, a new activity resumes before the old one pauses.
        val scenario = downloadOfferedUpdate({ it }) { scenario ->
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitForText("发现新版本 V 0.7.0")
            // A second MainActivity is set up and focused, and then the first is moved to STARTED.
            // This makes the old activity pause only after the new one has resumed.
            Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
            scenario.moveToState(Lifecycle.State.STARTED)
        }
        compose.waitUntil(timeoutMillis = 10_000) { shadowOf(application).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW, shadowOf(application).nextStartedActivity.action)
        scenario.close()
    }

    @Test
    fun downloadWithAnotherSha256IsRejectedAndNotInstalled() {
        // The copy's first byte is increased by one and wraps through toByte, so 127 becomes -128.
        // The original array stays unchanged.
        val scenario = downloadOfferedUpdate(tamper = { bytes -> bytes.copyOf().also { it[0] = (it[0] + 1).toByte() } })
        waitForText("V 0.7.0 下载或校验失败，可重新下载")
        compose.onNodeWithText("重新下载").assertExists()
        // The verification failure must not have started any activity, including the installer.
        assertNull(shadowOf(application).peekNextStartedActivity())
        scenario.close()
    }

    @Test
    fun sameVersionAsInstalledIsUpToDate() {
        // The offered version is set to the one the test treats as installed. The check must then
        // report 已是最新版本 and offer no download.
        backend.control("""{"appUpdate": {"versionCode": 657, "versionName": "0.6.57"}}""")
        val scenario = launchAndCheck()
        waitForText("已是最新版本")
        compose.onNodeWithText("V 0.6.57").assertExists()
        compose.onNodeWithText("下载并安装").assertDoesNotExist()

        // Back on 我的, the row offers no update either.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Waiting for the plain 关于雪屋 label shows that the row holds no update offer.
        waitForText("关于雪屋")
        compose.onNodeWithText("发现新版本", substring = true).assertDoesNotExist()
        scenario.close()
    }
}
