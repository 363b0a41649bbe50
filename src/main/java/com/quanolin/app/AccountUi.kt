package com.quanolin.app

import android.annotation.SuppressLint
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Followed-cube capture state of one login screen: the page whose capture was last scheduled and
 * how many script runs it has had. It lives as long as the screen, and every new verification
 * page or relogin resets it so the next finished page is captured again.
 */
class CubeCaptureSession {
    var pageKey: String = ""
    var attempts: Int = 0

    fun reset() {
        pageKey = ""
        attempts = 0
    }
}

/**
 * Called by LoginWebViewClient on every finished page. Followed cubes belong to the bound account,
 * so nothing is captured before binding or without a web session. Each page is scheduled once per
 * verification request; the capture runs 1.2 s later so the page's own requests can finish.
 */
internal fun captureCubePage(
    view: WebView,
    pageUrl: String,
    isBound: Boolean,
    verificationRequest: Int,
    cubeCapture: CubeCaptureSession,
    currentUrl: MutableState<String>,
    onFollowedCubesCaptured: (String) -> Unit
) {
    if (!isBound) return
    if (!hasLoggedInXueqiuWebSession(pageUrl, captureXueqiuCookies(pageUrl))) return
    val key = "$verificationRequest|$pageUrl"
    if (cubeCapture.pageKey == key) return
    cubeCapture.pageKey = key
    cubeCapture.attempts = 0
    view.postDelayed({
        runCubeCapture(cubeCapture, pageUrl, view, onFollowedCubesCaptured, currentUrl)
    }, 1_200)
}

/**
 * Runs the followed-cube script on the page. A run scheduled for a page the WebView has since
 * left is dropped.
 */
internal fun runCubeCapture(
    cubeCapture: CubeCaptureSession,
    url: String,
    view: WebView,
    onFollowedCubesCaptured: (String) -> Unit,
    currentUrl: MutableState<String>
) {
    if (currentUrl.value != url) return
    cubeCapture.attempts += 1
    view.evaluateJavascript(XUEQIU_FOLLOWED_CUBES_SCRIPT) { result ->
        onCubeCaptureScriptResult(cubeCapture, url, view, result, onFollowedCubesCaptured, currentUrl)
    }
}

/**
 * The raw script result goes to the callback as evaluateJavascript returned it; the sync decodes
 * it. An empty result is retried twice, 1.5 s apart, before it is handed over as it is.
 */
internal fun onCubeCaptureScriptResult(
    cubeCapture: CubeCaptureSession,
    url: String,
    view: WebView,
    result: String?,
    onFollowedCubesCaptured: (String) -> Unit,
    currentUrl: MutableState<String>
) {
    if (currentUrl.value != url) return
    val payload = result.orEmpty()
    if ((payload.isBlank() || payload == "null") && cubeCapture.attempts < 3) {
        view.postDelayed({
            runCubeCapture(cubeCapture, url, view, onFollowedCubesCaptured, currentUrl)
        }, 1_500)
        return
    }
    onFollowedCubesCaptured(payload)
}

/**
 * 刷新页面: opens the bound user's cube page in the WebView. Until the WebView is ready only the
 * URL is stored, and the WebView loads it when it is created.
 */
internal fun openCubeVerificationPage(
    cubeCapture: CubeCaptureSession,
    userId: String,
    currentLoginUrl: MutableState<String>,
    currentUrl: MutableState<String>,
    webErrorMessage: MutableState<String>,
    webViewReady: MutableState<Boolean>,
    showLoginWeb: MutableState<Boolean>,
    webView: MutableState<Any?>
) {
    val url = xueqiuCubeVerificationUrl(userId)
    cubeCapture.reset()
    webErrorMessage.value = ""
    showLoginWeb.value = true
    currentLoginUrl.value = url
    currentUrl.value = url
    val view = webView.value as? WebView
    if (view != null && webViewReady.value) {
        view.loadUrl(url)
    }
}

/**
 * 重新登录: clears the WebView's cookies and storage, then opens the SMS login page signed out.
 * The WebView counts as not ready until the clearing has finished.
 */
internal fun reloginForVerification(
    cubeCapture: CubeCaptureSession,
    webErrorMessage: MutableState<String>,
    webView: MutableState<Any?>,
    currentLoginUrl: MutableState<String>,
    currentUrl: MutableState<String>,
    webViewReady: MutableState<Boolean>,
    showLoginWeb: MutableState<Boolean>
) {
    cubeCapture.reset()
    webErrorMessage.value = ""
    currentLoginUrl.value = XUEQIU_LOGIN_URL
    currentUrl.value = XUEQIU_LOGIN_URL
    showLoginWeb.value = true
    val view = webView.value as? WebView
    webViewReady.value = false
    clearXueqiuWebState(view) {
        webViewReady.value = true
        loadXueqiuLoginUrl(view, XUEQIU_LOGIN_URL)
    }
}

/**
 * 检查: with a web session on the current page, reads the profile hint, hands the cookie on to be
 * saved again and captures the followed cubes. Without a session the login page is opened, keeping
 * the cookies.
 */
internal fun recheckCubeVerification(
    webView: MutableState<Any?>,
    cubeCapture: CubeCaptureSession,
    userId: String,
    currentLoginUrl: MutableState<String>,
    currentUrl: MutableState<String>,
    webErrorMessage: MutableState<String>,
    webViewReady: MutableState<Boolean>,
    showLoginWeb: MutableState<Boolean>,
    onCookieCaptured: (String, String, String) -> Unit,
    onFollowedCubesCaptured: (String) -> Unit,
    capturedProfileHint: MutableState<String>
) {
    val view = webView.value as? WebView ?: return
    if (!webViewReady.value) return
    val url = currentUrl.value
    val cookie = captureXueqiuCookies(url)
    webErrorMessage.value = ""
    showLoginWeb.value = true
    if (!hasLoggedInXueqiuWebSession(url, cookie)) {
        currentLoginUrl.value = XUEQIU_LOGIN_URL
        currentUrl.value = XUEQIU_LOGIN_URL
        loadXueqiuLoginUrl(view, XUEQIU_LOGIN_URL)
        return
    }
    cubeCapture.reset()
    view.evaluateJavascript(
        XUEQIU_PROFILE_HINT_SCRIPT.trimIndent()
            .replace("__QUANOLIN_NATIVE_COOKIE_UID__", xueqiuCookieUserId(cookie).ifBlank { userId })
    ) { result ->
        onWebPageScriptResult(view, url, cookie, cubeCapture, currentUrl, onCookieCaptured, onFollowedCubesCaptured, capturedProfileHint, result)
    }
}

/**
 * Stores the profile hint, passes cookie, page and hint on, then captures the followed cubes of
 * the same page at once.
 */
internal fun onWebPageScriptResult(
    view: WebView,
    url: String,
    cookie: String,
    cubeCapture: CubeCaptureSession,
    currentUrl: MutableState<String>,
    onCookieCaptured: (String, String, String) -> Unit,
    onFollowedCubesCaptured: (String) -> Unit,
    capturedProfileHint: MutableState<String>,
    result: String?
) {
    capturedProfileHint.value = result.orEmpty()
    onCookieCaptured(cookie, url, capturedProfileHint.value)
    runCubeCapture(cubeCapture, url, view, onFollowedCubesCaptured, currentUrl)
}

/**
 * The Xueqiu web login. Signed out, it shows the SMS or password login page and, once the page has
 * a session, the 保存并绑定 bar; onSaveCookie gets the cookie, the page URL and the profile hint.
 * For a bound profile it is the session recovery page: the recovery card sits above the WebView,
 * each rise of verificationRequest opens the cube verification page, and captured followed-cube
 * payloads go to onFollowedCubesCaptured.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun LoginScreen(
    modifier: Modifier,
    profile: XueqiuProfile?,
    message: String,
    bindingAccount: Boolean,
    verificationRequest: Int,
    onSaveCookie: (cookie: String, sourceUrl: String, profileHint: String) -> Unit,
    onFollowedCubesCaptured: (String) -> Unit
) {
    val isBound = isValidBoundProfile(profile)
    val userId = profile?.userId.orEmpty()
    val latestOnSaveCookie by rememberUpdatedState(onSaveCookie)
    val latestOnFollowedCubesCaptured by rememberUpdatedState(onFollowedCubesCaptured)
    val cubeCapture = remember { CubeCaptureSession() }
    val currentLoginUrl = remember { mutableStateOf(XUEQIU_LOGIN_URL) }
    val currentUrl = remember { mutableStateOf(XUEQIU_LOGIN_URL) }
    val webErrorMessage = remember { mutableStateOf("") }
    val webViewReady = remember { mutableStateOf(false) }
    val showLoginWeb = remember { mutableStateOf(true) }
    val capturedProfileHint = remember { mutableStateOf("") }
    val webSessionLoggedIn = remember { mutableStateOf(false) }
    val webView = remember { mutableStateOf<Any?>(null) }
    val onCookieCaptured = remember { { cookie: String, sourceUrl: String, hint: String -> latestOnSaveCookie(cookie, sourceUrl, hint) } }
    val onCubesCaptured = remember { { payload: String -> latestOnFollowedCubesCaptured(payload) } }
    // isBound and verificationRequest are fixed in the client, so either change builds a new one.
    val loginWebViewClient = remember(isBound, verificationRequest) {
        LoginWebViewClient(
            currentUrl = currentUrl,
            webErrorMessage = webErrorMessage,
            isBound = isBound,
            capturedProfileHint = capturedProfileHint,
            webSessionLoggedIn = webSessionLoggedIn,
            showLoginWeb = showLoginWeb,
            verificationRequest = verificationRequest,
            cubeCapture = cubeCapture,
            onFollowedCubesCaptured = onCubesCaptured
        )
    }
    val saveCurrentCookie = remember {
        {
            val url = currentUrl.value
            onCookieCaptured(captureXueqiuCookies(url), url, capturedProfileHint.value)
        }
    }
    LaunchedEffect(isBound, verificationRequest) {
        if (isBound && verificationRequest > 0) {
            openCubeVerificationPage(cubeCapture, userId, currentLoginUrl, currentUrl, webErrorMessage, webViewReady, showLoginWeb, webView)
        }
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground)
            .padding(horizontal = AppPageHorizontalPadding, vertical = AppPageVerticalPadding),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (isBound) {
            Card(
                shape = RoundedCornerShape(AppCornerRadius),
                colors = CardDefaults.cardColors(containerColor = CardWhite),
                border = BorderStroke(1.dp, BorderLight),
                modifier = Modifier.fillMaxWidth().testTag("login-recovery-card")
            ) {
                LoginCardContent(
                    cubeCapture,
                    userId,
                    currentLoginUrl,
                    currentUrl,
                    webErrorMessage,
                    webViewReady,
                    showLoginWeb,
                    capturedProfileHint,
                    onCookieCaptured,
                    onCubesCaptured,
                    webView
                )(this)
            }
        } else if (webSessionLoggedIn.value && !showLoginWeb.value) {
            Card(
                shape = RoundedCornerShape(AppCornerRadius),
                colors = CardDefaults.cardColors(containerColor = CardWhite),
                border = BorderStroke(1.dp, BorderLight),
                modifier = Modifier.fillMaxWidth().testTag("login-binding-bar")
            ) {
                LoginScreenCardContent(bindingAccount, message, saveCurrentCookie)(this)
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = webErrorMessage.value.ifBlank { message },
                    modifier = Modifier.weight(1f),
                    color = TextMuted,
                    style = MaterialTheme.typography.bodySmall
                )
                if (showLoginWeb.value) {
                    // Switches between the SMS and the password login page.
                    val passwordMode = currentLoginUrl.value == XUEQIU_ACCOUNT_LOGIN_URL
                    TextButton(
                        onClick = {
                            val target = if (passwordMode) XUEQIU_LOGIN_URL else XUEQIU_ACCOUNT_LOGIN_URL
                            currentLoginUrl.value = target
                            currentUrl.value = target
                            loadXueqiuLoginUrl(webView.value as? WebView, target)
                        },
                        modifier = Modifier.testTag("login-mode-toggle")
                    ) { Text(if (passwordMode) "验证码登录" else "密码登录") }
                } else {
                    // The error page was replaced with about:blank, so the login page is loaded again.
                    TextButton(
                        onClick = {
                            webErrorMessage.value = ""
                            showLoginWeb.value = true
                            currentUrl.value = currentLoginUrl.value
                            loadXueqiuLoginUrl(webView.value as? WebView, currentLoginUrl.value)
                        },
                        modifier = Modifier.testTag("login-retry")
                    ) { Text("重试") }
                }
            }
        }
        if (isBound && webErrorMessage.value.isNotBlank()) {
            Text(
                text = webErrorMessage.value,
                color = TextMuted,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The WebView stays composed while hidden, so its page and session survive.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    CookieManager.getInstance().setAcceptCookie(true)
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                    webViewClient = loginWebViewClient
                    webView.value = this
                    webViewReady.value = true
                    loadXueqiuLoginUrl(this, currentLoginUrl.value)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .then(if (showLoginWeb.value) Modifier.weight(1f) else Modifier.height(0.dp))
                .testTag("login-webview"),
            update = { view -> view.webViewClient = loginWebViewClient }
        )
    }
}

/**
 * Screen.AccountConnection: the bound account's details with 刷新雪球 and 重新登录, a 重试 row
 * while errorMessage is set, and 切换账号, which unbinds.
 */
@Composable
fun AccountConnectionScreen(
    modifier: Modifier,
    profile: XueqiuProfile,
    message: String,
    errorMessage: String,
    onRefresh: () -> Unit,
    onRelogin: () -> Unit,
    onRetry: () -> Unit,
    onUnbind: () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground)
            .padding(horizontal = AppPageHorizontalPadding, vertical = AppPageVerticalPadding),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        AccountConnectionInfoCard(profile, message)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            OutlinedButton(
                onClick = onRefresh,
                modifier = Modifier.weight(1f).height(36.dp).testTag("account-refresh")
            ) { Text("刷新雪球", style = MaterialTheme.typography.labelMedium) }
            OutlinedButton(
                onClick = onRelogin,
                modifier = Modifier.weight(1f).height(36.dp).testTag("account-relogin")
            ) { Text("重新登录", style = MaterialTheme.typography.labelMedium) }
        }
        if (errorMessage.isNotBlank()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = errorMessage,
                    modifier = Modifier.weight(1f),
                    color = TextMuted,
                    style = MaterialTheme.typography.bodySmall
                )
                TextButton(onClick = onRetry, modifier = Modifier.testTag("account-retry")) { Text("重试") }
            }
        }
        TextButton(
            onClick = onUnbind,
            modifier = Modifier.fillMaxWidth().testTag("account-unbind")
        ) { Text("切换账号", color = TextMuted) }
    }
}
