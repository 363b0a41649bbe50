/*
 * Captures a source, a symbol, an item list, a period and a z0_2 value for a chart crosshair. On a
 * single-argument invoke it casts the argument to b_2 and passes everything to one of two
 * crosshair handlers.
 */
package com.quanolin.app;

import d1.b_2;

import java.util.List;

import e5.c_2;
import l0.z0_2;

public final class CrosshairModifierLambda implements c_2 {

    public final int variant;
    public final q1.w_2 source;
    public final String symbol;
    public final List items;
    public final String period;
    public final z0_2 modifier;

    public CrosshairModifierLambda(q1.w_2 source, String symbol, List items, String period, z0_2 modifier, int variant) {
        this.variant = variant;
        this.source = source;
        this.symbol = symbol;
        this.items = items;
        this.period = period;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object object) {
        // Variant 0 calls showCrosshairAt. Any other variant calls moveCrosshairTo with the
        // identical captured values and argument.
        switch (this.variant) {
            case 0: {
                return MarketDetailUiKt$XueqiuStyleChart$crosshairModifier$1$1.showCrosshairAt(this.source, this.symbol, this.items, this.period, this.modifier, (b_2)object);
            }
        }
        return MarketDetailUiKt$XueqiuStyleChart$crosshairModifier$1$1.moveCrosshairTo(this.source, this.symbol, this.items, this.period, this.modifier, (b_2)object);
    }
}
