/*
 * Binds five captured objects to one of four handlers and runs it with the incoming value. Each
 * constructor fixes its own kind, 0 to 3, and stores its arguments in different fields, so the
 * casts in invoke line up only with the constructor that set that kind.
 */
package com.quanolin.app;

import java.util.List;
import java.util.Map;

import d1.b_2;

import e5.c_2;

import l0.b1_2;
import l0.t2_2;
import l0.y0_2;
import l0.z0_2;

import m1.a_2;

import p5.a0_2;
import p5.r;

import w.t_2;

public final class MultiSourceHandler implements c_2 {
    public final Object callbackState;
    public final int kind;
    public final Object source;
    public final t2_2 state;
    public final Object value;
    public final Object values;

    /**
     * Kind 1; invoke passes the incoming List after the captured map to submitWatchlistOrder.
     */
    public MultiSourceHandler(WatchlistOrderSaveCoordinator source, ApiClient callbackState, b1_2 state, b1_2 values, Map value) {
        this.kind = 1;
        this.source = source;
        this.callbackState = callbackState;
        this.state = state;
        this.values = values;
        this.value = value;
    }

    /**
     * Kind 3; the String is kept in values and the callback in callbackState, read back in that
     * order for buildStockCompareList.
     */
    public MultiSourceHandler(Map value, List source, String values, b1_2 state, c_2 callbackState) {
        this.kind = 3;
        this.value = value;
        this.source = source;
        this.values = values;
        this.state = state;
        this.callbackState = callbackState;
    }

    /**
     * Kind 2; the incoming value is cast to b_2 for dragStartHandler.
     */
    public MultiSourceHandler(a_2 source, b1_2 state, t2_2 values, z0_2 value, y0_2 callbackState) {
        this.kind = 2;
        this.source = source;
        this.state = state;
        this.values = values;
        this.value = value;
        this.callbackState = callbackState;
    }

    /**
     * Kind 0; the incoming value must be a Throwable, as onQuoteStreamError receives it last.
     */
    public MultiSourceHandler(r source, a0_2 values, b1_2 state, Map value, ApiClient callbackState) {
        this.kind = 0;
        this.source = source;
        this.values = values;
        this.state = state;
        this.value = value;
        this.callbackState = callbackState;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return MainActivityKt$QuanoLinApp$21$1.onQuoteStreamError((r) this.source, (a0_2) this.values, (b1_2) this.state, (Map) this.value, (ApiClient) this.callbackState, (Throwable) value);
            case 1:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.submitWatchlistOrder((WatchlistOrderSaveCoordinator) this.source, (ApiClient) this.callbackState, (b1_2) this.state, (b1_2) this.values, (Map) this.value, (List) value);
            case 2:
                return WatchlistComponentsUiKt$DraggableTagSortRow$dragModifier$1$1.dragStartHandler((a_2) this.source, (b1_2) this.state, (t2_2) this.values, (z0_2) this.value, (y0_2) this.callbackState, (b_2) value);
            default:
                // The default branch serves kind 3, the only remaining kind any constructor sets;
                // state is passed without a cast because the field is already typed t2_2.
                return MarketResearchUiKt.buildStockCompareList((Map) this.value, (List) this.source, (String) this.values, this.state, (c_2) this.callbackState, (t_2) value);
        }
    }
}
