/*
 * Hands a captured index and target to setCooldownMinutes (kind 0) or moveUpIfPossible (other
 * kinds) on a no-argument invoke.
 */
package com.quanolin.app;

import e5.a_2;
import e5.e_2;

import l0.z0_2;

public final class IntObjectThunk implements a_2 {
    public final int index;
    public final int kind;
    public final Object target;

    public IntObjectThunk(int index, int kind, Object target) {
        this.kind = kind;
        this.index = index;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The target is cast per branch, so a mismatched type throws ClassCastException.
                return MarketDetailUiKt$StockAlertDialog$4.setCooldownMinutes(this.index, (z0_2) this.target);
            default:
                return WatchlistComponentsUiKt$DraggableTagSortRow$5.moveUpIfPossible(this.index, (e_2) this.target);
        }
    }
}
