/*
 * Pairs a callback with a state holder and, on invoke, hands both to one of three watchlist
 * handlers: the tag picker, a watchlist submit step or the search screen's symbol emitter.
 */
package com.quanolin.app;

import l0.b1_2;

public final class ComposeThunk implements e5.a_2 {
    // Selects which action is run.
    public final int kind;
    public final e5.c_2 onClick;
    public final b1_2 state;


    public ComposeThunk(e5.c_2 onClick, b1_2 state, int kind) {
        this.kind = kind;
        this.onClick = onClick;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1 each pick a handler, and every other value reaches emitSelectedSymbols.
        switch (this.kind) {
            case 0:
                return WatchlistComponentsUiKt$TagPickerRow$1.onPick(this.onClick, this.state);
            case 1:
                return WatchlistMonitorUiKt$WatchlistScreen$11$3$1$1.submit(this.onClick, this.state);
            default:
                return WatchlistSearchUiKt.emitSelectedSymbols(this.onClick, this.state);
        }
    }

}
