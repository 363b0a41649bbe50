/*
 * Lays out a card section with a title, a hint line and three buttons that drive the login WebView
 * flow. The class holds no state of its own; it keeps references to MutableState objects and
 * callbacks owned by its creator. Each button's onClick is a remembered action object
 * (OpenCubeVerificationAction, ReloginForVerificationAction or RecheckCubeVerificationAction) that
 * passes those same state holders on to a top-level function. As a result, the buttons and the
 * screen that built this card share one set of state. Rendering goes from invoke to Content, and
 * the ColumnScope argument is not used.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Every MutableState here is shared by reference with the caller, so a write through any of them
 * is seen by every other holder of the same object.
 */
class LoginCardContent(
    private val cubeCapture: CubeCaptureSession,
    private val userId: String,
    private val currentLoginUrl: MutableState<String>,
    private val currentUrl: MutableState<String>,
    private val webErrorMessage: MutableState<String>,
    private val webViewReady: MutableState<Boolean>,
    private val showLoginWeb: MutableState<Boolean>,
    private val capturedProfileHint: MutableState<String>,
    private val onCookieCaptured: (String, String, String) -> Unit,
    private val onFollowedCubesCaptured: (String) -> Unit,
    private val webView: MutableState<Any?>,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        // The card argument is ignored; the layout comes entirely from Content's own Column.
        Content()
    }

    @Composable
    private fun Content() {
        // The padding is 10dp horizontal and 8dp vertical, and spacedBy puts 6dp between the
        // title, the hint, the button row and the recheck button.
        Column(
            modifier = Modifier.padding(10.dp, 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                text = "\u6062\u590d\u96ea\u7403\u4f1a\u8bdd",
                color = TextPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                text = "\u5148\u5237\u65b0\u4e0b\u65b9\u96ea\u7403\u9875\u9762\uff1b\u4ecd\u63d0\u793a\u4f1a\u8bdd\u9519\u8bef\u65f6\u91cd\u65b0\u767b\u5f55\uff0c\u5b8c\u6210\u540e\u518d\u68c0\u67e5\u3002",
                color = TextMuted,
                style = MaterialTheme.typography.bodySmall
            )
            // The row fills the card width, and each of its two outlined buttons uses weight(1f),
            // so each takes half of the space left after the 8dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OutlinedButton(
                    onClick = remember(cubeCapture, userId, currentLoginUrl, currentUrl, webErrorMessage, webViewReady, showLoginWeb) {
                        OpenCubeVerificationAction(
                            cubeCapture,
                            userId,
                            currentLoginUrl,
                            currentUrl,
                            webErrorMessage,
                            webViewReady,
                            showLoginWeb,
                            webView
                        )
                    },
                    modifier = Modifier.weight(1f).height(36.dp).testTag("login-refresh-page"),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                ) { Text(text = "\u5237\u65b0\u9875\u9762") }
                OutlinedButton(
                    onClick = remember(cubeCapture, webErrorMessage, currentLoginUrl, currentUrl, webViewReady, showLoginWeb) {
                        ReloginForVerificationAction(
                            cubeCapture,
                            webErrorMessage,
                            webView,
                            currentLoginUrl,
                            currentUrl,
                            webViewReady,
                            showLoginWeb
                        )
                    },
                    modifier = Modifier.weight(1f).height(36.dp).testTag("login-relogin"),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                ) { Text(text = "\u91cd\u65b0\u767b\u5f55") }
            }
            // Unlike the other buttons, this action also receives capturedProfileHint and both
            // capture callbacks. These are remember keys, so passing a new lambda instance
            // rebuilds the action.
            Button(
                onClick = remember(
                    cubeCapture,
                    userId,
                    currentLoginUrl,
                    currentUrl,
                    webErrorMessage,
                    webViewReady,
                    showLoginWeb,
                    capturedProfileHint,
                    onCookieCaptured,
                    onFollowedCubesCaptured
                ) {
                    // Arguments are positional and must follow the constructor order, which puts
                    // webView first, not the order used by the other two actions.
                    RecheckCubeVerificationAction(
                        webView,
                        cubeCapture,
                        userId,
                        currentLoginUrl,
                        currentUrl,
                        webErrorMessage,
                        webViewReady,
                        showLoginWeb,
                        onCookieCaptured,
                        onFollowedCubesCaptured,
                        capturedProfileHint
                    )
                },
                modifier = Modifier.fillMaxWidth().height(36.dp).testTag("login-recheck"),
                colors = ButtonDefaults.buttonColors(containerColor = BrandPrimary),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            ) { Text(text = "\u68c0\u67e5") }
        }
    }
}
