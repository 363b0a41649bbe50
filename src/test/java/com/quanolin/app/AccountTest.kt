package com.quanolin.app

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * 我的: sign-in and binding through the login page and its load error, the account home,
 * the account connection (unbind), settings (night mode) and the ops login approval, from
 * MainActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountTest {
    @get:Rule(order = 0)
    val backend = StandInBackend()

    // A standard test dispatcher resumes the app's coroutines on the main thread, as the app's own
    // dispatcher does; the rule's default unconfined one would resume them on IO threads.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForTag(tag: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()
    }

    /** Bound before start, then 我的 (the account home of the bound user). */
    private fun launchBoundAccountHome(): ActivityScenario<MainActivity> {
        backend.bindAccount()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithTag("bottom-nav-account").performClick()
        waitForText("雪屋测试用户")
        return scenario
    }

    /** 重新登录 from the account connection page of a bound account: 我的 shows the 恢复雪球会话 card. */
    private fun launchSessionRecovery(): ActivityScenario<MainActivity> {
        val scenario = launchBoundAccountHome()
        compose.onNodeWithText("雪球账号与同步").performClick()
        waitForTag("account-relogin")
        compose.onNodeWithTag("account-relogin").performClick()
        waitForTag("login-recovery-card")
        return scenario
    }

    /** The session cookies that Xueqiu's page sets once the user has signed in. */
    private fun setXueqiuSessionCookies() = ApiClientTest.XUEQIU_COOKIE.split(';').forEach {
        CookieManager.getInstance().setCookie("https://xueqiu.com", it.trim())
    }

    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    private fun textColor(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.first().layoutInput.style.color
    }

    @Test
    fun signInOnTheLoginPageBindsTheAccountAndEnablesTheTabs() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForTag("login-webview")
        compose.onNodeWithTag("bottom-nav-watchlist").assertIsNotEnabled()

        // The user signs in on Xueqiu's page: the site sets its session cookies and the page that
        // follows the login finishes loading.
        scenario.onActivity { activity ->
            setXueqiuSessionCookies()
            val webView = findWebView(activity.window.decorView)!!
            shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
            webView.loadUrl("https://xueqiu.com/")
        }
        waitForTag("login-save-bind")
        compose.onNodeWithText("登录成功，请完成绑定").assertExists()
        compose.onNodeWithText("保存并绑定").performClick()

        compose.waitUntil(timeoutMillis = 10_000) {
            runCatching { compose.onNodeWithTag("bottom-nav-watchlist").assertIsEnabled() }.isSuccess
        }
        compose.onNodeWithTag("bottom-nav-monitor").assertIsEnabled()
        compose.onNodeWithTag("bottom-nav-notifications").assertIsEnabled()
        compose.onNodeWithTag("bottom-nav-account").performClick()
        waitForText("雪屋测试用户")
        compose.onNodeWithText("雪球账号已连接，雪屋正在保持数据同步").assertExists()
        val credential = backend.state().getJSONArray("credentials").getJSONObject(0)
        assertEquals("1234567890", credential.getString("userId"))
        assertEquals("https://xueqiu.com/", credential.getString("sourceUrl"))
        scenario.close()
    }

    @Test
    fun aLoginPageThatFailsToLoadKeepsItsMessage() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForTag("login-webview")
        // The client blanks the failed page, and the blank page then finishes loading.
        scenario.onActivity { activity -> failMainFrameLoad(findWebView(activity.window.decorView)!!, 503, "about:blank") }
        waitForText("雪球登录暂时不可用，请稍后重试")
        scenario.close()
    }

    @Test
    fun aVerificationPageKeepsItsInstructionOnceLoaded() {
        val scenario = launchSessionRecovery()
        // Xueqiu's access check answers with an error page that stays on screen and finishes loading.
        scenario.onActivity { activity -> failMainFrameLoad(findWebView(activity.window.decorView)!!, 403, "https://xueqiu.com/") }
        waitForText("雪球需要访问验证，请在页面内完成后重新检查")
        scenario.close()
    }

    /** Xueqiu answers the main frame with an HTTP error, and then the page [finishedUrl] finishes loading. */
    private fun failMainFrameLoad(webView: WebView, status: Int, finishedUrl: String) {
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse("https://xueqiu.com/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val response = WebResourceResponse("text/html", "utf-8", status, "Error", emptyMap(), null)
        webView.webViewClient.onReceivedHttpError(webView, request, response)
        webView.webViewClient.onPageFinished(webView, finishedUrl)
    }

    @Test
    fun pickedAvatarIsKeptAfterTheActivityRestarts() {
        val scenario = launchBoundAccountHome()
        compose.onNodeWithTag("account-avatar-current").performClick()
        waitForTag("account-avatar-picker")
        compose.onNodeWithText("锦鲤迎福").performClick()
        compose.onNodeWithContentDescription("当前头像：锦鲤迎福，点击切换").assertExists()

        scenario.recreate()
        compose.onNodeWithTag("bottom-nav-account").performClick()
        waitForText("雪屋测试用户")
        compose.onNodeWithContentDescription("当前头像：锦鲤迎福，点击切换").assertExists()
        scenario.close()
    }

    @Test
    fun nightModeSwitchesThePaletteAndIsSaved() {
        val scenario = launchBoundAccountHome()
        compose.onNodeWithText("日间模式 · ${AppFontSize.Standard.label}字号").assertExists()
        compose.onNodeWithText("设置").performClick()
        waitForTag("settings-choice-切换夜间")
        assertEquals(DayNeutralPalette.textPrimary, textColor("界面快换"))

        compose.onNodeWithTag("settings-choice-切换夜间").performClick()
        waitForTag("settings-choice-切换日间")
        assertEquals(NightNeutralPalette.textPrimary, textColor("界面快换"))
        assertTrue(ThemeModeStore(context).isDarkMode())
        scenario.close()
    }

    @Test
    fun unbindingReturnsToLoginWithTheResetMessageAndNoXueqiuSession() {
        val scenario = launchBoundAccountHome()
        setXueqiuSessionCookies()
        compose.onNodeWithText("雪球账号与同步").performClick()
        waitForTag("account-unbind")
        compose.onNodeWithText("1234567890").assertExists()
        compose.onNodeWithTag("account-unbind").performClick()

        waitForText("已退出绑定，请重新登录雪球账号")
        assertEquals(null, CookieManager.getInstance().getCookie("https://xueqiu.com"))
        compose.onNodeWithTag("login-webview").assertExists()
        compose.onNodeWithTag("bottom-nav-watchlist").assertIsNotEnabled()
        assertEquals(null, ApiClient(context).savedProfile())
        assertEquals(0, backend.state().getJSONArray("accounts").length())
        scenario.close()
    }

    @Test
    fun aSuccessfulCheckEndsTheSessionRecoveryAndShowsTheAccountHome() {
        val scenario = launchSessionRecovery()

        // The web session is still there (a Xueqiu page with its cookies): 检查 reads the page's
        // profile hint and posts the credential again.
        scenario.onActivity { activity ->
            setXueqiuSessionCookies()
            val webView = findWebView(activity.window.decorView)!!
            shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
            webView.loadUrl("https://xueqiu.com/")
        }
        compose.onNodeWithTag("login-recheck").performClick()
        scenario.onActivity { activity ->
            shadowOf(findWebView(activity.window.decorView)!!).lastEvaluatedJavascriptCallback.onReceiveValue("")
        }
        compose.waitUntil(timeoutMillis = 10_000) { backend.state().getJSONArray("credentials").length() == 2 }
        waitForText("雪屋测试用户")
        compose.onNodeWithTag("login-recovery-card").assertDoesNotExist()
        scenario.close()
    }

    @Test
    fun opsApprovalSendsTheCodeAndShowsTheAnswer() {
        backend.control("""{"opsCodes": ["246810"]}""")
        val scenario = launchBoundAccountHome()
        compose.onNodeWithText("设置").performClick()
        waitForTag("settings-ops-code")

        // Three characters are too short: there is no button to send them.
        compose.onNodeWithTag("settings-ops-code").performTextReplacement("246")
        compose.onNodeWithTag("ops-approve").assertDoesNotExist()

        compose.onNodeWithTag("settings-ops-code").performTextReplacement("246810")
        compose.onNodeWithTag("ops-approve").assertIsEnabled().performClick()
        waitForText("已批准网页登录")
        val approvals = backend.state().getJSONArray("opsApprovals")
        assertEquals(1, approvals.length())
        assertEquals("246810", approvals.getJSONObject(0).getString("code"))

        // The code is used up: the server's refusal is shown in its place.
        compose.onNodeWithTag("ops-approve").performClick()
        waitForText("授权码无效或已过期")
        assertFalse(compose.onAllNodesWithText("已批准网页登录").fetchSemanticsNodes().isNotEmpty())
        scenario.close()
    }
}
