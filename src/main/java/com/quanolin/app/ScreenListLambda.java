/*
 * Takes a list argument and opens a comparison screen with it, using a captured b1_2 holder, a
 * Screen and a d0_2 value.
 */
package com.quanolin.app;

import java.util.List;

import e5.c_2;
import l0.b1_2;

import z3.d0_2;

public final class ScreenListLambda implements c_2 {

    public final int variant;
    public final b1_2 state;
    public final Screen screen;
    public final d0_2 repository;

    public ScreenListLambda(b1_2 state, Screen screen, d0_2 repository, int variant) {
        this.variant = variant;
        this.state = state;
        this.screen = screen;
        this.repository = repository;
    }

    @Override
    public final Object invoke(Object object) {
        // Variant 0 calls openCompareFromSelection and any other value calls
        // openCompareWithSymbols. Both get the same captured values and the raw List, whose
        // element types are not checked here.
        switch (this.variant) {
            case 0: {
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.openCompareFromSelection(this.state, this.screen, this.repository, (List)object);
            }
        }
        return MainActivityKt$QuanoLinApp$28$1$5$1$2.openCompareWithSymbols(this.state, this.screen, this.repository, (List)object);
    }
}
