/*
 * Holds a text, a flag and a count, and forwards them with the two invoke arguments (cast to l_2
 * and Integer) to AppUtilityUiKt.renderStatusPill, returning its result.
 */
package com.quanolin.app;

import e5.e_2;
import l0.l_2;

public final class AppUtilityBlockLambda implements e_2 {

    public final String text;
    public final boolean flag;
    public final int count;

    public AppUtilityBlockLambda(int count, String text, boolean flag) {
        this.text = text;
        this.flag = flag;
        this.count = count;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return AppUtilityUiKt.renderStatusPill(this.text, this.flag, this.count, (l_2)object, (Integer)object2);
    }
}
