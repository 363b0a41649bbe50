/*
 * Replays captured arguments into either a watchlist sort header or a watch stock row on a
 * two-argument invoke. The field names follow the sort header. In the row variant the same slots
 * carry a WatchStock, a p_2 modifier and a WatchStockPresentation, and sortAscending carries the
 * row's first boolean.
 */
package com.quanolin.app;

import e5.a_2;
import e5.c_2;
import e5.e_2;
import l0.l_2;
import x0.p_2;

public final class WatchlistSortLambda implements e_2 {

    public final int variant;
    public final Object sortField;
    public final Object state;
    public final Object presentation;
    public final boolean sortAscending;
    public final a_2 onChange;
    public final boolean visible;
    public final int flags;
    public final int flagsNext;

    /**
     * Variant 1: sortField holds the WatchStock, state holds the modifier and presentation holds
     * the presentation object. sortAscending and visible pass through unchanged as the row's two
     * booleans.
     */
    public WatchlistSortLambda(WatchStock stock, p_2 modifier, WatchStockPresentation presentation, boolean sortAscending, a_2 onChange, boolean visible, int flags, int flagsNext) {
        this.variant = 1;
        this.sortField = stock;
        this.state = modifier;
        this.presentation = presentation;
        this.sortAscending = sortAscending;
        this.onChange = onChange;
        this.visible = visible;
        this.flags = flags;
        this.flagsNext = flagsNext;
    }

    /**
     * Variant 0: state holds the c_2 callback and presentation holds the a_2 action, and invoke
     * casts both back for recomposeSortHeader. onChange is an a_2 in both variants and needs no
     * cast.
     */
    public WatchlistSortLambda(WatchlistSortField sortField, boolean sortAscending, c_2 callback, a_2 onChange, boolean visible, a_2 action, int flags, int flagsNext) {
        this.variant = 0;
        this.sortField = sortField;
        this.sortAscending = sortAscending;
        this.state = callback;
        this.onChange = onChange;
        this.visible = visible;
        this.presentation = action;
        this.flags = flags;
        this.flagsNext = flagsNext;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.variant) {
            case 0: {
                return WatchlistComponentsUiKt.recomposeSortHeader((WatchlistSortField)this.sortField, this.sortAscending, (c_2)this.state, this.onChange, this.visible, (a_2)this.presentation, this.flags, this.flagsNext, (l_2)object, (Integer)object2);
            }
        }
        return WatchlistComponentsUiKt.recomposeWatchStockRow((WatchStock)this.sortField, (p_2)this.state, (WatchStockPresentation)this.presentation, this.sortAscending, this.onChange, this.visible, this.flags, this.flagsNext, (l_2)object, (Integer)object2);
    }
}
