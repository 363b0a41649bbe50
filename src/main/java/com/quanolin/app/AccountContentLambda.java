/*
 * Captures a button's label, enabled flag, modifier, click handler and two int masks, then replays
 * them into a recompose function each time invoke is called with two arguments. The variant picks
 * the target: 0 goes to AccountUiKt.recomposeAccountActionButton, and any other value goes to
 * MarketResearchUiKt.recomposeResearchActionButton.
 */
package com.quanolin.app;

import e5.a_2;
import e5.e_2;
import l0.l_2;
import x0.p_2;

public final class AccountContentLambda implements e_2 {

    public final int variant;
    public final String label;
    public final boolean enabled;
    public final p_2 modifier;
    public final a_2 onClick;
    public final int paramMask;
    public final int paramMaskNext;

    public AccountContentLambda(int paramMask, int paramMaskNext, int variant, a_2 onClick, String label, p_2 modifier, boolean enabled) {
        this.variant = variant;
        this.label = label;
        this.enabled = enabled;
        this.modifier = modifier;
        this.onClick = onClick;
        this.paramMask = paramMask;
        this.paramMaskNext = paramMaskNext;
    }

    /**
     * Both targets receive the captured values in the same order, with the first argument cast to
     * l_2 and the second to Integer appended last.
     */
    @Override
    public final Object invoke(Object o, Object o2) {
        switch (this.variant) {
            case 0: {
                return AccountUiKt.recomposeAccountActionButton(this.label, this.enabled, this.modifier, this.onClick, this.paramMask, this.paramMaskNext, (l_2)o, (Integer)o2);
            }
        }
        return MarketResearchUiKt.recomposeResearchActionButton(this.label, this.enabled, this.modifier, this.onClick, this.paramMask, this.paramMaskNext, (l_2)o, (Integer)o2);
    }
}
