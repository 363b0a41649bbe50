/*
 * Wraps eight login-screen values in a no-argument function object whose invoke passes them, in
 * the same order, to openCubeVerificationPage. Because it implements () -> Unit, an instance can
 * be given directly as a button's onClick.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState

// Click handler bound to the login screen's state for openCubeVerificationPage.
class OpenCubeVerificationAction(
    private val cubeCapture: CubeCaptureSession,
    private val userId: String,
    private val currentLoginUrl: MutableState<String>,
    private val currentUrl: MutableState<String>,
    private val webErrorMessage: MutableState<String>,
    private val webViewReady: MutableState<Boolean>,
    private val showLoginWeb: MutableState<Boolean>,
    private val webView: MutableState<Any?>,
) : () -> Unit {
    override fun invoke() {
        openCubeVerificationPage(cubeCapture, userId, currentLoginUrl, currentUrl, webErrorMessage, webViewReady, showLoginWeb, webView)
    }
}
