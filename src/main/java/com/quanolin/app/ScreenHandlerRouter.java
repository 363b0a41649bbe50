package com.quanolin.app;

import z3.h0_2;

/** Navigation option callback bound to a screen, forwarded to the handler selected by kind. */
public final class ScreenHandlerRouter implements e5.c_2 {
    public final Screen screen;
    public final int kind;

    public ScreenHandlerRouter(Screen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final Object invoke(Object arg0) {
        // The argument must be an h0_2 for every kind. Kind 0 goes home, kind 1 switches tab, and
        // any other kind navigates from the parent screen.
        switch (kind) {
            case 0:
                return MainActivityKt.navigateHome(screen, (h0_2) arg0);
            case 1:
                return MainActivityKt.switchTabScreen(screen, (h0_2) arg0);
            default:
                return MainActivityKt.navigateFromParentScreen(screen, (h0_2) arg0);
        }
    }
}
