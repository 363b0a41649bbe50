/*
 * Replays captured arguments into either a research filter bar or a watchlist tag selector. The
 * four Object fields hold four Strings for the filter bar, or two Lists, a WatchlistTag and a c_2
 * callback for the tag selector; invoke casts them back by variant.
 */
package com.quanolin.app;

import java.util.List;

import e5.c_2;
import e5.e_2;
import l0.l_2;

public final class WatchlistComponentsLambda implements e_2 {

    public final int variant;
    public final Object list;
    public final Object otherList;
    public final Object tag;
    public final Object callback;
    public final c_2 first;
    public final c_2 second;
    public final int flags;

    /**
     * Variant 1: callback holds a c_2, which recomposeTagSelector receives last after the first
     * and second handlers.
     */
    public WatchlistComponentsLambda(List list, List otherList, WatchlistTag tag, c_2 first, c_2 second, c_2 callback, int flags) {
        this.variant = 1;
        this.list = list;
        this.otherList = otherList;
        this.tag = tag;
        this.first = first;
        this.second = second;
        this.callback = callback;
        this.flags = flags;
    }

    /**
     * Variant 0: all four Object fields hold Strings, and first and second are the two c_2
     * handlers given to recomposeResearchFilterBar.
     */
    public WatchlistComponentsLambda(String list, String otherList, String tag, String callback, c_2 first, c_2 second, int flags) {
        this.variant = 0;
        this.list = list;
        this.otherList = otherList;
        this.tag = tag;
        this.callback = callback;
        this.first = first;
        this.second = second;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (this.variant) {
            case 0: {
                return MarketResearchUiKt.recomposeResearchFilterBar((String)this.list, (String)this.otherList, (String)this.tag, (String)this.callback, this.first, this.second, this.flags, (l_2)o, (Integer)o2);
            }
        }
        return WatchlistComponentsUiKt.recomposeTagSelector((List)this.list, (List)this.otherList, (WatchlistTag)this.tag, this.first, this.second, (c_2)this.callback, this.flags, (l_2)o, (Integer)o2);
    }
}
