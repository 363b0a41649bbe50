/*
 * Receives a WebView script result as a String and forwards it, with captured values, to one of
 * two AccountUiKt handlers. Variant 0 calls onAccountScriptResult, where webView, state2 and text
 * hold Strings. Variant 1 calls onWebPageScriptResult, where webView is the WebView and state2 and
 * text hold b1_2 values.
 */
package com.quanolin.app;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import e5.c_2;
import e5.f_2;
import l0.b1_2;

public final class WebViewCallback implements ValueCallback {

    public final int variant;
    public final Object webView;
    public final b1_2 state;
    public final Object state2;
    public final f_2 callback;
    public final c_2 onChange;
    public final Object text;

    public WebViewCallback(WebView webView, b1_2 state, b1_2 state2, f_2 callback, c_2 onChange, b1_2 text) {
        this.variant = 1;
        this.webView = webView;
        this.state = state;
        this.state2 = state2;
        this.callback = callback;
        this.onChange = onChange;
        this.text = text;
    }

    /**
     * Fixes variant 0. Its three String parameters land in the Object slots webView, state2 and
     * text, which the handler receives as its first, second and fifth arguments.
     */
    public WebViewCallback(f_2 callback, String webView, String state2, c_2 onChange, String text, b1_2 state) {
        this.variant = 0;
        this.callback = callback;
        this.webView = webView;
        this.state2 = state2;
        this.onChange = onChange;
        this.text = text;
        this.state = state;
    }

    @Override
    public final void onReceiveValue(Object object) {
        switch (this.variant) {
            case 0: {
                String string = (String)this.webView;
                String string2 = (String)this.state2;
                String string3 = (String)this.text;
                b1_2 state = this.state;
                String string4 = (String)object;
                AccountUiKt.onAccountScriptResult(this.callback, string, string2, this.onChange, string3, state, string4);
                break;
            }
            // Covers variant 1 and any other value. The state holder is passed second, before
            // state2 and the callbacks, and text comes last before the result.
            default: {
                WebView webView = (WebView)this.webView;
                b1_2 mutableState = (b1_2)this.state2;
                b1_2 mutableState2 = (b1_2)this.text;
                String string = (String)object;
                AccountUiKt.onWebPageScriptResult(webView, this.state, mutableState, this.callback, this.onChange, mutableState2, string);
            }
        }
    }
}
