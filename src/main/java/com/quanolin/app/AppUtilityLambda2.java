/*
 * Wraps a title, a subtitle, a long timestamp, a modifier and two flag ints for one of two row
 * renderers. The two constructors differ only in whether the modifier or the timestamp comes
 * third. That parameter order alone fixes the variant, so the overload chosen at the call site
 * decides the target.
 */
package com.quanolin.app;

import l0.l_2;
import x0.p_2;
import e5.e_2;

public final class AppUtilityLambda2 implements e_2 {

    public final int variant;
    public final String title;
    public final String subtitle;
    public final long timestamp;
    public final p_2 modifier;
    public final int flags;
    public final int flagsNext;

    /**
     * Timestamp before modifier sets variant 1, which invoke sends to
     * MarketDetailUiKt.recomposeDetailInfoRow.
     */
    public AppUtilityLambda2(String title, String subtitle, long timestamp, p_2 modifier, int flags, int flagsNext) {
        this.variant = 1;
        this.title = title;
        this.subtitle = subtitle;
        this.timestamp = timestamp;
        this.modifier = modifier;
        this.flags = flags;
        this.flagsNext = flagsNext;
    }

    /**
     * Modifier before timestamp sets variant 0, which invoke routes to
     * AppUtilityUiKt.renderStockMetric.
     */
    public AppUtilityLambda2(String title, String subtitle, p_2 modifier, long timestamp, int flags, int flagsNext) {
        this.variant = 0;
        this.title = title;
        this.subtitle = subtitle;
        this.modifier = modifier;
        this.timestamp = timestamp;
        this.flags = flags;
        this.flagsNext = flagsNext;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (this.variant) {
            case 0: {
                return AppUtilityUiKt.renderStockMetric(this.title, this.subtitle, this.timestamp, this.modifier, this.flags, this.flagsNext, (l_2)o, (Integer)o2);
            }
        }
        return MarketDetailUiKt.recomposeDetailInfoRow(this.title, this.subtitle, this.timestamp, this.modifier, this.flags, this.flagsNext, (l_2)o, (Integer)o2);
    }
}
