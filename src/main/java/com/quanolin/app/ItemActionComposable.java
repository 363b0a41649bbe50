/*
 * Captures the arguments for one of three small row composables and renders it when invoked with a
 * composer and an Integer of changed flags. Each constructor fixes its variant: 0 for a watchlist
 * action button, 1 for an about-screen action row and 2 for a small stat. label and extra are
 * typed Object because their types differ by variant, and invoke casts them back.
 */
package com.quanolin.app;

import l0.l_2;

public final class ItemActionComposable implements e5.e_2 {
    // Selects the call made by invoke.
    public final int variant;
    public final Object label;
    public final String title;
    public final boolean isSelected;
    public final Object extra;
    public final int changed;
    public final int defaults;

    /**
     * label holds a WatchlistAction only in this variant; the other two store a String.
     */
    public ItemActionComposable(WatchlistAction label, String title, boolean isSelected, e5.a_2 extra, int changed, int defaults) {
        this.variant = 0;
        this.label = label;
        this.title = title;
        this.isSelected = isSelected;
        this.extra = extra;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * extra comes before isSelected here, the order renderSmallStat takes, and extra is a modifier
     * rather than a handler.
     */
    public ItemActionComposable(String title, String label, x0.p_2 extra, boolean isSelected, int changed, int defaults) {
        this.variant = 2;
        this.title = title;
        this.label = label;
        this.extra = extra;
        this.isSelected = isSelected;
        this.changed = changed;
        this.defaults = defaults;
    }

    public ItemActionComposable(String title, String label, boolean isSelected, e5.a_2 extra, int changed, int defaults) {
        this.variant = 1;
        this.title = title;
        this.label = label;
        this.isSelected = isSelected;
        this.extra = extra;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        // Since each constructor sets variant, it is only ever 0, 1 or 2, so default covers
        // variant 2 alone. changedFlags is unboxed and must not be null.
        switch (this.variant) {
            case 0:
                return WatchlistMonitorUiKt.renderWatchlistActionButton(
                        (WatchlistAction) this.label,
                        this.title,
                        this.isSelected,
                        (e5.a_2) this.extra,
                        this.changed,
                        this.defaults,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            case 1:
                return AboutUiKt.recomposeAboutActionRow(
                        this.title,
                        (String) this.label,
                        this.isSelected,
                        (e5.a_2) this.extra,
                        this.changed,
                        this.defaults,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            default:
                return AppUtilityUiKt.renderSmallStat(
                        this.title,
                        (String) this.label,
                        (x0.p_2) this.extra,
                        this.isSelected,
                        this.changed,
                        this.defaults,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
        }
    }
}
