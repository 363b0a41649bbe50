/*
 * Forwards a WebView script result, cast to String, to AccountUiKt.onCubeCaptureScriptResult
 * together with the captured cube capture session, URL, WebView, callback and b1_2 holder.
 */
package com.quanolin.app;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import e5.c_2;
import l0.b1_2;

public final class WebViewValueCallback implements ValueCallback {

    public final CubeCaptureSession session;
    public final String url;
    public final c_2 callback;
    public final WebView webView;
    public final b1_2 state;

    public WebViewValueCallback(CubeCaptureSession session, String url, c_2 callback, WebView webView, b1_2 state) {
        this.session = session;
        this.url = url;
        this.callback = callback;
        this.webView = webView;
        this.state = state;
    }

    @Override
    public final void onReceiveValue(Object object) {
        b1_2 state = this.state;
        String string = (String)object;
        // The handler takes the result before the callback and the state, an order that differs
        // from the constructor's.
        AccountUiKt.onCubeCaptureScriptResult(this.session, this.url, this.webView, string, this.callback, state);
    }
}
