/*
 * Binds a callback and a WatchlistSortField and, invoked with no arguments, passes both to
 * sortHeaderAction when kind is 0 or to sortHeaderText for any other kind.
 */
package com.quanolin.app;

import e5.a_2;
import e5.c_2;

public final class SortFieldThunk implements a_2 {
    public final WatchlistSortField field;
    public final int kind;
    public final c_2 state;

    public SortFieldThunk(c_2 state, WatchlistSortField field, int kind) {
        this.kind = kind;
        this.state = state;
        this.field = field;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return WatchlistComponentsUiKt.sortHeaderAction(this.state, this.field);
            default:
                return WatchlistComponentsUiKt.sortHeaderText(this.state, this.field);
        }
    }
}
