/*
 * Carries the full argument list of a draggable stock row and replays it, together with the two
 * call arguments, to one of two row functions whenever invoked. Both branches receive identical
 * arguments in identical order, so kind only chooses which row function draws the row.
 */
package com.quanolin.app;

import l0.l_2;

/** Composable content of a watchlist row; kind selects which row function is invoked. */
public final class WatchlistRowComposable implements e5.e_2 {
    /**
     * This is the only two-argument callback among the stored handlers; it is forwarded without
     * being called here.
     */
    public final e5.e_2 dispatch;
    public final e5.c_2 onAction;
    public final e5.a_2 state;
    public final int secondaryIndex;
    public final boolean enabled;
    public final e5.c_2 onClick;
    public final e5.c_2 onLongPress;
    public final e5.c_2 onSwipe;
    public final WatchStock stock;
    public final int primaryIndex;
    public final WatchStockPresentation presentation;
    public final boolean flagA;
    public final boolean flagB;
    public final int countA;
    public final int countB;
    public final int countC;
    public final int kind;

    /**
     * Parameters arrive in the target functions' order with kind last; each value is stored once
     * and reused on every invoke.
     */
    public WatchlistRowComposable(
        WatchStock stock,
        WatchStockPresentation presentation,
        int primaryIndex,
        int secondaryIndex,
        boolean enabled,
        e5.c_2 onClick,
        e5.c_2 onLongPress,
        e5.c_2 onSwipe,
        e5.e_2 dispatch,
        e5.c_2 onAction,
        e5.a_2 state,
        boolean flagA,
        boolean flagB,
        int countA,
        int countB,
        int countC,
        int kind) {
        this.kind = kind;
        this.stock = stock;
        this.presentation = presentation;
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
        this.enabled = enabled;
        this.onClick = onClick;
        this.onLongPress = onLongPress;
        this.onSwipe = onSwipe;
        this.dispatch = dispatch;
        this.onAction = onAction;
        this.state = state;
        this.flagA = flagA;
        this.flagB = flagB;
        this.countA = countA;
        this.countB = countB;
        this.countC = countC;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // Kind 0 selects draggableStockRow; every other kind, including negative values, selects
        // DraggableStockRow2.
        switch (kind) {
            case 0:
                // The last call argument is cast to Integer, so a non-Integer value in second
                // position throws ClassCastException.
                return WatchlistComponentsUiKt.draggableStockRow(stock, presentation, primaryIndex, secondaryIndex, enabled, onClick, onLongPress, onSwipe, dispatch, onAction, state, flagA, flagB, countA, countB, countC, (l_2) arg0, (Integer) arg1);
            default:
                return WatchlistComponentsUiKt.DraggableStockRow2(stock, presentation, primaryIndex, secondaryIndex, enabled, onClick, onLongPress, onSwipe, dispatch, onAction, state, flagA, flagB, countA, countB, countC, (l_2) arg0, (Integer) arg1);
        }
    }
}
