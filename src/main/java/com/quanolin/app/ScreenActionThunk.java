/*
 * Holds a screen, a navigation controller and a kind, and on a no-argument invoke passes the
 * screen and controller to one of nine navigation handlers picked by kind. The two constructors
 * differ only in argument order and set the same fields, so either can build any kind.
 */
package com.quanolin.app;

import e5.a_2;

import z3.d0_2;

public final class ScreenActionThunk implements a_2 {
    public final int kind;
    public final Screen screen;
    public final d0_2 navController;

    public ScreenActionThunk(Screen screen, d0_2 navController, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.navController = navController;
    }

    /**
     * Same fields as the first constructor with the first two parameters swapped, giving callers a
     * second argument order.
     */
    public ScreenActionThunk(d0_2 navController, Screen screen, int kind) {
        this.kind = kind;
        this.navController = navController;
        this.screen = screen;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kinds 0 to 2 call helpers on one class and kinds 3 to 8 on another, all with the
                // screen first and the controller second.
                return MainActivityKt$QuanoLinApp$27.goHome(this.screen, this.navController);
            case 1:
                return MainActivityKt$QuanoLinApp$27.openHome(this.screen, this.navController);
            case 2:
                return MainActivityKt$QuanoLinApp$27.openLogin(this.screen, this.navController);
            case 3:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.navigateToAccountConnection(this.screen, this.navController);
            case 4:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.navigateToSettings(this.screen, this.navController);
            case 5:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.navigateToAbout(this.screen, this.navController);
            case 6:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.navigateToAboutTab(this.screen, this.navController);
            case 7:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.navigateToWatchlistFilter(this.screen, this.navController);
            // Kind 8 and any other value outside 0 to 7, negatives included, reach switchToLogin.
            default:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.switchToLogin(this.screen, this.navController);
        }
    }
}
