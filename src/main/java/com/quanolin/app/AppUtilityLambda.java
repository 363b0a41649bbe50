/*
 * Captures a selection flag and an index, and on each invoke passes them with the composer and
 * changed arguments to AppUtilityUiKt.selectionItem, returning its result.
 */
package com.quanolin.app;

import l0.l_2;

public final class AppUtilityLambda implements e5.e_2 {
    public final boolean selected;
    public final int index;


    public AppUtilityLambda(int index, boolean selected) {
        this.selected = selected;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        return AppUtilityUiKt.selectionItem(this.selected, this.index, (l_2) composer, (Integer) changed);
    }

}
