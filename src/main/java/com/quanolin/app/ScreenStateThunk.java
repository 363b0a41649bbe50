/*
 * Runs openAccountConnection (kind 0) or returnToHome (kind 1) with a captured state, screen and
 * navigation controller on a no-argument invoke.
 */
package com.quanolin.app;

import e5.a_2;

import l0.z0_2;

import z3.d0_2;

public final class ScreenStateThunk implements a_2 {
    public final d0_2 apiClient;
    public final int kind;
    public final z0_2 screen;
    public final Screen value;

    /**
     * The parameter named kind is the state holder; the kind field is fixed at 0 here and at 1 in
     * the other constructor, which takes controller and screen in swapped order.
     */
    public ScreenStateThunk(z0_2 kind, Screen value, d0_2 apiClient) {
        this.kind = 0;
        this.screen = kind;
        this.value = value;
        this.apiClient = apiClient;
    }

    public ScreenStateThunk(z0_2 kind, d0_2 value, Screen apiClient) {
        this.kind = 1;
        this.screen = kind;
        this.apiClient = value;
        this.value = apiClient;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.openAccountConnection(this.screen, this.value, this.apiClient);
            default:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.returnToHome(this.screen, this.value, this.apiClient);
        }
    }
}
