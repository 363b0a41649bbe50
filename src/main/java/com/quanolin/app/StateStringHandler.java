/*
 * Forwards two captured state holders and the incoming value to onOpsCodeChanged, expecting a
 * String, when kind is 0, and otherwise to onWatchlistFilterSubmitted, expecting a j_2; a
 * mismatched value throws ClassCastException.
 */
package com.quanolin.app;

import e5.c_2;

import l0.b1_2;

import q4.j_2;

public final class StateStringHandler implements c_2 {
    public final b1_2 callbackState;
    public final int kind;
    public final b1_2 value;

    public StateStringHandler(int kind, b1_2 value, b1_2 callbackState) {
        this.kind = kind;
        this.value = value;
        this.callbackState = callbackState;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return AccountSettingsUiKt$AppSettingsScreen$1$1$3.onOpsCodeChanged(this.value, this.callbackState, (String) value);
            default:
                return MarketResearchUiKt.onWatchlistFilterSubmitted(this.value, this.callbackState, (j_2) value);
        }
    }
}
