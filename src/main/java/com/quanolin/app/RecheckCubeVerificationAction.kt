/*
 * Holds the login states, the two capture callbacks and capturedProfileHint, and when invoked
 * hands all eleven to recheckCubeVerification. It implements () -> Unit, so LoginCardContent uses
 * an instance as the recheck button's onClick.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState

// Click handler bound to the login screen's state for recheckCubeVerification.
class RecheckCubeVerificationAction(
    private val webView: MutableState<Any?>,
    private val cubeCapture: CubeCaptureSession,
    private val userId: String,
    private val currentLoginUrl: MutableState<String>,
    private val currentUrl: MutableState<String>,
    private val webErrorMessage: MutableState<String>,
    private val webViewReady: MutableState<Boolean>,
    private val showLoginWeb: MutableState<Boolean>,
    private val onCookieCaptured: (String, String, String) -> Unit,
    private val onFollowedCubesCaptured: (String) -> Unit,
    private val capturedProfileHint: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The call is positional, with webView first and capturedProfileHint last. Reordering the
        // constructor parameters also means updating the positional construction in
        // LoginCardContent.
        recheckCubeVerification(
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
    }
}
