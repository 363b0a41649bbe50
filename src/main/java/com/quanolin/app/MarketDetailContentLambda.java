/*
 * Captures arguments for either a range selector or a watchlist monitor panel and replays them on
 * a two-argument invoke. The two shapes share fields, so label and modifier are loosely typed and
 * hold different things per variant; invoke casts them back.
 */
package com.quanolin.app;

import java.util.List;

import e5.a_2;
import e5.c_2;
import e5.e_2;
import e5.f_2;
import l0.l_2;
import x0.p_2;

public final class MarketDetailContentLambda implements e_2 {

    public final int variant;
    public final String text;
    public final List list;
    public final Object label;
    public final a_2 onClick;
    public final q4.c_2 modifier;
    public final c_2 callback;
    public final int flags;
    public final int flagsNext;

    /**
     * Variant 0: label holds the range string and the modifier field holds the f_2 onSelect.
     * Invoke casts them back to String and f_2 for recomposeRangeSelector.
     */
    public MarketDetailContentLambda(String text, List list, String range, a_2 onClick, f_2 onSelect, c_2 callback, int flags, int flagsNext) {
        this.variant = 0;
        this.text = text;
        this.list = list;
        this.label = range;
        this.onClick = onClick;
        this.modifier = onSelect;
        this.callback = callback;
        this.flags = flags;
        this.flagsNext = flagsNext;
    }

    /**
     * Variant 1: label holds the p_2 modifier and the modifier field holds the a_2 action. The
     * casts in invoke rely on this mapping, so changing either constructor's assignments requires
     * matching changes in invoke.
     */
    public MarketDetailContentLambda(p_2 modifier, List list, String text, a_2 onClick, c_2 callback, a_2 action, int flags, int flagsNext) {
        this.variant = 1;
        this.label = modifier;
        this.list = list;
        this.text = text;
        this.onClick = onClick;
        this.callback = callback;
        this.modifier = action;
        this.flags = flags;
        this.flagsNext = flagsNext;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (this.variant) {
            case 0: {
                return MarketDetailUiKt.recomposeRangeSelector(this.text, this.list, (String)this.label, this.onClick, (f_2)this.modifier, this.callback, this.flags, this.flagsNext, (l_2)o, (Integer)o2);
            }
        }
        return WatchlistMonitorUiKt.recomposeMonitorPanel((p_2)this.label, this.list, this.text, this.onClick, this.callback, (a_2)this.modifier, this.flags, this.flagsNext, (l_2)o, (Integer)o2);
    }
}
