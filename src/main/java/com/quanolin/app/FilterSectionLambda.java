/*
 * Holds an e5.e_2 action and two l0.b1_2 states and, when invoked with no arguments, forwards all
 * three in that order to one of two screen helpers chosen by kind.
 */
package com.quanolin.app;

import l0.b1_2;

public final class FilterSectionLambda implements e5.a_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public final e5.e_2 action;

    public final b1_2 leftState;

    public final b1_2 rightState;

    public FilterSectionLambda(e5.e_2 action, b1_2 leftState, b1_2 rightState, int kind) {
        this.kind = kind;
        this.action = action;
        this.leftState = leftState;
        this.rightState = rightState;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> MarketResearchUiKt$WatchlistFilterScreen$1$3.submitEmptyPreference(action, leftState, rightState);
            // Every kind other than 0 runs the search helper.
            default -> WatchlistMonitorUiKt$WatchlistScreen$11$1$1.invokeSearchWithState(action, leftState, rightState);
        };
    }
}
