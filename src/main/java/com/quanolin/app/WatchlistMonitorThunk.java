/*
 * Holds six pieces of watchlist screen state. When invoked with no arguments, it hands all six in
 * a fixed order to one of three reset functions chosen by kind.
 */
package com.quanolin.app;

import l0.b1_2;

/** Zero-argument action over the watchlist screen states; kind selects the reset function. */
public final class WatchlistMonitorThunk implements e5.a_2 {
    public final b1_2 stateA;
    public final b1_2 stateB;
    public final b1_2 stateC;
    public final b1_2 stateD;
    public final l0.z0_2 holder;
    public final b1_2 anchor;
    public final int kind;

    /**
     * The six-argument form fixes kind 2, which reaches the default branch and so calls
     * resetSelectionModes.
     */
    public WatchlistMonitorThunk(b1_2 stateA, b1_2 stateB, b1_2 stateC, b1_2 stateD, l0.z0_2 holder, b1_2 anchor) {
        this.kind = 2;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.stateD = stateD;
        this.anchor = anchor;
        this.holder = holder;
    }

    /**
     * An explicit kind 0 or 1 picks the compare or batch mode reset; any other value behaves like
     * the six-argument form.
     */
    public WatchlistMonitorThunk(b1_2 stateA, b1_2 stateB, b1_2 stateC, b1_2 stateD, l0.z0_2 holder, b1_2 anchor, int kind) {
        this.kind = kind;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.stateD = stateD;
        this.holder = holder;
        this.anchor = anchor;
    }

    @Override
    public final Object invoke() {
        // All branches receive the states in the same order, so the constructor arguments must
        // match the order the target functions expect.
        switch (kind) {
            case 0:
                return WatchlistMonitorUiKt$WatchlistScreen$11$1$1.toggleCompareModeReset(stateA, stateB, stateC, stateD, holder, anchor);
            case 1:
                return WatchlistMonitorUiKt$WatchlistScreen$11$1$1.toggleBatchModeReset(stateA, stateB, stateC, stateD, holder, anchor);
            default:
                return WatchlistMonitorUiKt.resetSelectionModes(stateA, stateB, stateC, stateD, holder, anchor);
        }
    }
}
