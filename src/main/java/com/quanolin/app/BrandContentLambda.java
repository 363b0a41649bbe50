/*
 * Stores the arguments for either a brand lockup or a sortable tag row and replays them on invoke.
 * The constructor taking an x0.p_2 modifier sets kind 0 and routes to BrandUiKt.invokeBrandLockup.
 * The one taking an e5.a_2 action sets kind 1 and routes to
 * WatchlistComponentsUiKt.sortableTagRow.
 */
package com.quanolin.app;

import l0.l_2;

public final class BrandContentLambda implements e5.e_2 {
    // Selects which composable this lambda restarts.
    public final int kind;
    /**
     * Holds either the modifier or the action, depending on kind, and invoke casts it back to
     * match.
     */
    public final Object content;
    public final boolean enabled;
    public final int start;
    public final int end;


    public BrandContentLambda(x0.p_2 modifier, boolean enabled, int start, int end) {
        this.kind = 0;
        this.content = modifier;
        this.enabled = enabled;
        this.start = start;
        this.end = end;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                x0.p_2 modifier = (x0.p_2) this.content;
                return BrandUiKt.invokeBrandLockup(modifier, this.enabled, this.start, this.end, (l_2) composer, (Integer) changed);
            default:
                e5.a_2 action = (e5.a_2) this.content;
                return WatchlistComponentsUiKt.sortableTagRow(this.enabled, this.start, action, this.end, (l_2) composer, (Integer) changed);
        }
    }

    public BrandContentLambda(boolean enabled, int start, e5.a_2 action, int end) {
        this.kind = 1;
        this.enabled = enabled;
        this.start = start;
        this.content = action;
        this.end = end;
    }

}
