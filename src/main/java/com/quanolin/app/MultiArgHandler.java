/*
 * Carries three captured objects and a kind, and on invoke forwards them plus the incoming value
 * to one of six static handlers, casting each field to the type that branch needs. The three
 * constructors fill the same fields in different orders, so which field holds which argument
 * depends on the constructor used, and each branch's casts assume the matching layout.
 */
package com.quanolin.app;

import e5.c_2;
import e5.f_2;

import c0.x0_2;

import j4.a_2;

import l0.b1_2;

import p5.a0_2;
import p5.g0_2;

import q4.j_2;

public final class MultiArgHandler implements c_2 {
    public final Object callback;
    public final Object callbackState;
    public final Object callbackV;
    public final int kind;

    public MultiArgHandler(Object callback, Object callbackState, Object callbackV, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.callbackState = callbackState;
        this.callbackV = callbackV;
    }

    /**
     * Puts callback in callbackV, callbackState in callback and callbackV in callbackState, which
     * fits kinds 1 and 3, whose branches read callbackV as their first argument.
     */
    public MultiArgHandler(Object callback, b1_2 callbackState, b1_2 callbackV, int kind) {
        this.kind = kind;
        this.callbackV = callback;
        this.callback = callbackState;
        this.callbackState = callbackV;
    }

    /**
     * Always sets kind 2; the scope goes to callbackState and the store to callbackV, the
     * positions the kind 2 branch casts from.
     */
    public MultiArgHandler(a0_2 callback, b1_2 callbackState, UserPreferenceStore callbackV) {
        this.kind = 2;
        this.callbackState = callback;
        this.callback = callbackState;
        this.callbackV = callbackV;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return AccountSettingsUiKt$AppSettingsScreen$1$1$3.handleApproveResult((b1_2) this.callback, (b1_2) this.callbackState, (b1_2) this.callbackV, (j_2) value);
            case 1:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.saveAccountAvatar((AccountAvatarStore) this.callbackV, (b1_2) this.callback, (b1_2) this.callbackState, (String) value);
            case 2:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.selectWatchlistGroup((a0_2) this.callbackState, (b1_2) this.callback, (UserPreferenceStore) this.callbackV, (String) value);
            case 3:
                return WatchlistSearchUiKt$WatchlistSearchScreen$1$1.submitOnKeyboardAction((f_2) this.callbackV, (b1_2) this.callback, (b1_2) this.callbackState, (x0_2) value);
            case 4:
                return MarketCacheDao_Impl.querySnapshotRow((String) this.callback, (String) this.callbackState, (String) this.callbackV, (a_2) value);
            default:
                // Kind 5 and every other unlisted value end here and expect a Throwable as the
                // incoming value.
                return StockDetailViewModel.onChartRequestComplete((StockDetailViewModel) this.callback, (String) this.callbackState, (g0_2) this.callbackV, (Throwable) value);
        }
    }
}
