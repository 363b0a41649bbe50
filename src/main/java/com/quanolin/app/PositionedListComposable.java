package com.quanolin.app;

import java.util.List;

import l0.l_2;

/** Composable content for a list and position, forwarded to the screen function selected by kind. */
public final class PositionedListComposable implements e5.e_2 {
    public final List items;
    public final int kind;
    public final int index;

    public PositionedListComposable(List items, int index, int kind) {
        this.kind = kind;
        this.items = items;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // arg0 must be an l_2 and arg1 an Integer. Kind 0 renders through MarketDetailUiKt, and
        // any other kind through MarketResearchUiKt.
        switch (kind) {
            case 0:
                return MarketDetailUiKt.e(items, index, (l_2) arg0, (Integer) arg1);
            default:
                return MarketResearchUiKt.e(items, index, (l_2) arg0, (Integer) arg1);
        }
    }
}
