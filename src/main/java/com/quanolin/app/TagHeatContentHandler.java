/*
 * Supplies a two-argument content callback that calls compactTagFilterChipContent (kind 0, values
 * as a String) or tagHeatChip (other kinds, values as a WatchlistTagHeat) with the captured flag,
 * callback and int, then the incoming pair.
 */
package com.quanolin.app;

import e5.a_2;
import e5.e_2;

import l0.l_2;

public final class TagHeatContentHandler implements e_2 {
    public final a_2 callbackState;
    public final boolean current;
    public final int kind;
    public final int value;
    public final Object values;

    /**
     * Parameters are stored under other names: current goes to values, value to current, values to
     * callbackState, callbackState to value, and value2 becomes the kind.
     */
    public TagHeatContentHandler(Object current, boolean value, a_2 values, int callbackState, int value2) {
        this.kind = value2;
        this.values = current;
        this.current = value;
        this.callbackState = values;
        this.value = callbackState;
    }

    @Override
    public final Object invoke(Object current, Object value) {
        switch (this.kind) {
            case 0:
                return WatchlistComponentsUiKt.compactTagFilterChipContent((String) this.values, this.current, this.callbackState, this.value, (l_2) current, ((Integer) value).intValue());
            default:
                return WatchlistComponentsUiKt.tagHeatChip((WatchlistTagHeat) this.values, this.current, this.callbackState, this.value, (l_2) current, ((Integer) value).intValue());
        }
    }
}
