/*
 * Supplies a two-argument content callback that calls renderBottomNavigation (kind 0) or
 * sortHeaderCell (kind 1) with captured values, followed by the incoming l_2 and Integer. Each
 * constructor fixes its kind and stores its arguments in shared generic fields that invoke casts
 * back per branch.
 */
package com.quanolin.app;

import e5.a_2;
import e5.c_2;
import e5.e_2;

import l0.l_2;

import x0.p_2;

public final class ScreenContentHandler implements e_2 {
    public final Object callback;
    public final q4.c_2 callbackState;
    public final Object callbackV;
    public final int changed;
    public final Object current;
    public final int kind;
    public final Object value;
    public final boolean values;

    /**
     * Kind 1; current holds the String, and value and callback hold the two WatchlistSortField
     * arguments in the order sortHeaderCell takes them.
     */
    public ScreenContentHandler(String current, WatchlistSortField value, WatchlistSortField callback, boolean values, p_2 callbackV, c_2 callbackState, int changed) {
        this.kind = 1;
        this.current = current;
        this.value = value;
        this.callback = callback;
        this.values = values;
        this.callbackV = callbackV;
        this.callbackState = callbackState;
        this.changed = changed;
    }

    /**
     * Kind 0; current holds the Screen and the four a_2 callbacks fill value, callback, callbackV
     * and callbackState in order.
     */
    public ScreenContentHandler(boolean values, Screen current, a_2 value, a_2 callback, a_2 callbackV, a_2 callbackState, int changed) {
        this.kind = 0;
        this.values = values;
        this.current = current;
        this.value = value;
        this.callback = callback;
        this.callbackV = callbackV;
        this.callbackState = callbackState;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object value, Object value2) {
        switch (this.kind) {
            case 0:
                return AppShellKt.renderBottomNavigation(this.values, (Screen) this.current, (a_2) this.value, (a_2) this.callback, (a_2) this.callbackV, (a_2) this.callbackState, this.changed, (l_2) value, ((Integer) value2).intValue());
            default:
                return WatchlistComponentsUiKt.sortHeaderCell((String) this.current, (WatchlistSortField) this.value, (WatchlistSortField) this.callback, this.values, (p_2) this.callbackV, (c_2) this.callbackState, this.changed, (l_2) value, ((Integer) value2).intValue());
        }
    }
}
