/*
 * Captures the arguments of a stock tab button (text, count, flag, click handler, modifier and two
 * masks) and replays them into AppUtilityUiKt.renderStockTabButton each time invoke runs, with the
 * two call arguments passed last.
 */
package com.quanolin.app;

import e5.a_2;
import e5.e_2;
import l0.l_2;
import x0.p_2;

public final class AppUtilityContentLambda implements e_2 {

    public final String text;
    public final int count;
    public final boolean flag;
    public final a_2 onClick;
    public final p_2 modifier;
    public final int mask;
    public final int maskNext;

    /**
     * The constructor order (count, mask, maskNext, onClick, text, modifier, flag) differs from
     * the render call's order, so callers must follow this signature and not the field layout.
     */
    public AppUtilityContentLambda(int count, int mask, int maskNext, a_2 onClick, String text, p_2 modifier, boolean flag) {
        this.text = text;
        this.count = count;
        this.flag = flag;
        this.onClick = onClick;
        this.modifier = modifier;
        this.mask = mask;
        this.maskNext = maskNext;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return AppUtilityUiKt.renderStockTabButton(this.text, this.count, this.flag, this.onClick, this.modifier, this.mask, this.maskNext, (l_2)object, (Integer)object2);
    }
}
