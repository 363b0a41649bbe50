/*
 * Holds three values and a lambda and, when invoked with a composer and an Integer of changed
 * flags, renders one of four screens chosen by variant. first, second and third are typed Object
 * and change meaning per case; first, for example, is a glyph, a List or a modifier. Every case
 * casts lambda to the handler type its call expects.
 */
package com.quanolin.app;

import java.util.List;

import l0.l_2;

public final class MultiScreenComposable implements e5.e_2 {
    public final int changed;
    // Selects the call made by invoke.
    public final int variant;
    public final q4.c_2 lambda;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Nothing here checks that the stored objects match the casts the chosen variant will make.
     */
    public MultiScreenComposable(Object first, Object second, Object third, q4.c_2 lambda, int changed, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.lambda = lambda;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        switch (this.variant) {
            case 0:
                return AccountSettingsUiKt.showAccountNavigationRow(
                        (TechGlyph) this.first,
                        (String) this.second,
                        (String) this.third,
                        (e5.a_2) this.lambda,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            // Variant 1 passes lambda before third, so the two handler arguments reach the panel
            // in that order.
            case 1:
                return MarketResearchUiKt.renderCompareSelectionPanel(
                        (List) this.first,
                        (e5.c_2) this.second,
                        (e5.a_2) this.lambda,
                        (e5.a_2) this.third,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            case 2:
                return MarketResearchUiKt.renderStockCompareScreen(
                        (x0.p_2) this.first,
                        (List) this.second,
                        (MarketRepository) this.third,
                        (e5.c_2) this.lambda,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            // Any variant other than 0 to 2 renders the filter screen.
            default:
                return MarketResearchUiKt.renderWatchlistFilterScreen(
                        (x0.p_2) this.first,
                        (WatchlistFilterPreference) this.second,
                        (List) this.third,
                        (e5.e_2) this.lambda,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
        }
    }

    /**
     * Fixes variant 1, storing the two handlers as lambda and third for the compare selection
     * panel.
     */
    public MultiScreenComposable(List first, e5.c_2 second, e5.a_2 lambda, e5.a_2 third, int changed) {
        this.variant = 1;
        this.first = first;
        this.second = second;
        this.lambda = lambda;
        this.third = third;
        this.changed = changed;
    }
}
