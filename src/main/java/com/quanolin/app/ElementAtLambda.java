/*
 * Single-argument callback that applies row, cell or tag semantics for a stored index, or reports
 * that index as out of range.
 */
package com.quanolin.app;

import e5.c_2;

public final class ElementAtLambda implements c_2 {

    public final int variant;
    public final int index;

    public ElementAtLambda(int index, int variant) {
        this.variant = variant;
        this.index = index;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.variant) {
            case 0: {
                return WatchlistComponentsUiKt.applyRowSemantics(this.index, (e2.u_2)object);
            }
            case 1: {
                return WatchlistComponentsUiKt.applyCellSemantics(this.index, (e2.u_2)object);
            }
            case 2: {
                return WatchlistComponentsUiKt.applyTagSemantics(this.index, (e2.u_2)object);
            }
        }
        ((Integer)object).intValue();
        // Reached for any variant outside 0 to 2, after the argument is unboxed as Integer, so a
        // non-Integer argument fails there with ClassCastException. The message uses the stored
        // index, not the argument: index 5 gives "Collection doesn't contain element at index 5."
        throw new IndexOutOfBoundsException("Collection doesn't contain element at index " + this.index + ".");
    }
}
