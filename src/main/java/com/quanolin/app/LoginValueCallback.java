/*
 * Passes each value the WebView callback delivers, cast to String, along with the captured state,
 * to the login screen's text setter.
 */
package com.quanolin.app;

import android.webkit.ValueCallback;

import l0.b1_2;

public final class LoginValueCallback implements ValueCallback {
    public final b1_2 state;

    public LoginValueCallback(b1_2 state) {
        this.state = state;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        AccountUiKt$LoginScreen$3$2$1$1$1.setDelegateText((String) obj, this.state);
    }
}
