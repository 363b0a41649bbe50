/*
 * Routes a four-argument call to one of two functions, combining three captured values and a
 * captured state with the call arguments. The kind decides how each captured value is cast.
 */
package com.quanolin.app;

import d1.b_2;

import java.util.List;
import java.util.Map;

import l0.b1_2;

import p5.a0_2;

/** Four-argument callback over three captured values and a state; kind selects the target function. */
public final class FourArgRouter implements e5.g_2 {
    public final Object first;
    public final Object second;
    public final b1_2 scope;
    public final Object third;
    public final int kind;

    public FourArgRouter(int kind, Object first, Object second, Object third, b1_2 scope) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.scope = scope;
        this.third = third;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1, Object arg2, Object arg3) {
        switch (kind) {
            case 0:
                // The Double and Integer arguments are unboxed here, so a null in either position
                // throws NullPointerException.
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.runWatchlistSymbolTask((a0_2) first, (ApiClient) second, scope, (Map) third, (List) arg0, (String) arg1, ((Double) arg2).doubleValue(), ((Integer) arg3).intValue());
            // In this branch the field typed as the captured state is cast to a different state
            // type and passed as the third chart argument.
            default:
                return MarketDetailUiKt$XueqiuStyleChart$gestureModifier$1$1.applyChartGesture((List) first, (l0.y0_2) second, (l0.y0_2) scope, (l0.z0_2) third, (b_2) arg0, (b_2) arg1, (Float) arg2, (Float) arg3);
        }
    }
}
