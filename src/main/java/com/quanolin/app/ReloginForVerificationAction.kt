/*
 * Binds seven login states, without a user id, into a no-argument function object. Its invoke
 * forwards them to reloginForVerification, with webErrorMessage and webView placed ahead of the
 * URL states, following the constructor's order.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState

// Click handler bound to the login screen's state for reloginForVerification.
class ReloginForVerificationAction(
    private val cubeCapture: CubeCaptureSession,
    private val webErrorMessage: MutableState<String>,
    private val webView: MutableState<Any?>,
    private val currentLoginUrl: MutableState<String>,
    private val currentUrl: MutableState<String>,
    private val webViewReady: MutableState<Boolean>,
    private val showLoginWeb: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        reloginForVerification(cubeCapture, webErrorMessage, webView, currentLoginUrl, currentUrl, webViewReady, showLoginWeb)
    }
}
