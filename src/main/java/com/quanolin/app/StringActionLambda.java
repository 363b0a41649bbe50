/*
 * Carries an a0_2 pager and an ApiClient, and on invoke takes a String as a1 and an e5.c_2 as a2,
 * forwarding all four to the login-code helper for kind 0 or the web-login-code helper otherwise.
 */
package com.quanolin.app;

import p5.a0_2;

public final class StringActionLambda implements e5.e_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public final a0_2 pager;

    public final ApiClient client;

    public StringActionLambda(a0_2 pager, ApiClient client, int kind) {
        this.kind = kind;
        this.pager = pager;
        this.client = client;
    }

    @Override
    public final Object invoke(Object a1, Object a2) {
        return switch (kind) {
            case 0 -> MainActivityKt$QuanoLinApp$28$1$5$1$2.submitLoginCode(pager, client, (String) a1, (e5.c_2) a2);
            default -> MainActivityKt$QuanoLinApp$28$1$5$1$2.submitWebLoginCode(pager, client, (String) a1, (e5.c_2) a2);
        };
    }
}
