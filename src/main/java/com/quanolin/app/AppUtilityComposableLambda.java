/*
 * Stores a text and an index, and on a two-argument invoke forwards them to one of four render
 * functions selected by variant.
 */
package com.quanolin.app;

import e5.e_2;
import l0.l_2;

public final class AppUtilityComposableLambda implements e_2 {

    public final int variant;
    public final String text;
    public final int index;

    public AppUtilityComposableLambda(String text, int index, int variant) {
        this.variant = variant;
        this.text = text;
        this.index = index;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Variant 0 renders a market tag slot, 1 a market tag and 2 a detail section title. Any
        // other value, such as 3 or -1, falls through to
        // NotificationAndDesignUiKt.recomposeDesignLabel.
        switch (this.variant) {
            case 0: {
                return AppUtilityUiKt.renderMarketTagSlot(this.text, this.index, (l_2)object, (Integer)object2);
            }
            case 1: {
                return AppUtilityUiKt.renderMarketTag(this.text, this.index, (l_2)object, (Integer)object2);
            }
            case 2: {
                return MarketDetailUiKt.recomposeDetailSectionTitle(this.text, this.index, (l_2)object, (Integer)object2);
            }
        }
        return NotificationAndDesignUiKt.recomposeDesignLabel(this.text, this.index, (l_2)object, (Integer)object2);
    }
}
