/*
 * Runnable that performs one of two tasks when run. Kind 0 runs a cube capture through
 * AccountUiKt.runCubeCapture with a CubeCaptureSession, a WebView and a state holder. Kind 1 runs
 * a request through ApiClient.runRequest with two extra strings. The constructor chosen sets kind,
 * and session, target and state are cast back according to it.
 */
package com.quanolin.app;

import android.webkit.WebView;

import l0.b1_2;

public final class WebViewCaptureRunnable implements Runnable {
    // Selects which task this runnable performs.
    public final int kind;
    public final Object session;
    public final String url;
    public final String label;
    public final Object target;
    public final Object state;
    public final e5.c_2 callback;


    public WebViewCaptureRunnable(ApiClient apiClient, String url, String label, String first, String second, e5.c_2 callback) {
        this.kind = 1;
        this.session = apiClient;
        this.url = url;
        this.label = label;
        // Holds the WebView for kind 0 and the first extra String for kind 1, while state holds
        // the state holder for kind 0 or the second String for kind 1.
        this.target = first;
        this.state = second;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AccountUiKt.runCubeCapture((CubeCaptureSession) this.session, this.url, (WebView) this.target, this.label, this.callback, (b1_2) this.state);
                break;
            default:
                ApiClient apiClient = (ApiClient) this.session;
                ApiClient.runRequest(apiClient, this.url, this.label, (String) this.target, (String) this.state, this.callback);
                break;
        }
    }

    public WebViewCaptureRunnable(CubeCaptureSession captureSession, String url, WebView webView, String label, e5.c_2 callback, b1_2 state) {
        this.kind = 0;
        this.session = captureSession;
        this.url = url;
        this.target = webView;
        this.label = label;
        this.callback = callback;
        this.state = state;
    }

}
