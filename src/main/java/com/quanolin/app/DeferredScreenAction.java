/*
 * Holds three captured references and, when invoked with no arguments, runs one of six screen
 * actions with them, the variant choosing which. The fields are typed Object and cast per variant,
 * so one field plays different roles; target is the activity, a screen, a callback or a chart
 * depending on the case. Two narrower constructors fix variants 3 and 1 and name the parameters
 * for those calls.
 */
package com.quanolin.app;

import java.util.concurrent.atomic.AtomicBoolean;

import l0.b1_2;

import z3.d0_2;

public final class DeferredScreenAction implements e5.a_2 {
    // Selects the call made by invoke.
    public final int variant;
    public final Object target;
    public final Object state;
    public final Object argument;

    /**
     * The parameter order (target, argument, state) differs from the field order, and the caller
     * must supply the types the chosen variant casts to.
     */
    public DeferredScreenAction(Object target, Object argument, Object state, int variant) {
        this.variant = variant;
        this.target = target;
        this.argument = argument;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Casting happens only here, so a mismatch between variant and stored types shows up at
        // invoke as ClassCastException, not at construction.
        switch (this.variant) {
            case 0:
                // Variant 0 applies system bar colors using the activity, the palette and the
                // state.
                return MainActivity$onCreate$1.applySystemBarColors((MainActivity) this.target, (AppNeutralPalette) this.argument, (b1_2) this.state);
            case 1:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.navigateToTagSettings(
                        (b1_2) this.state,
                        (Screen) this.target,
                        (d0_2) this.argument
                );
            case 2:
                return WatchlistComponentsUiKt$TagSettingsScreen$3$1$3$1.submitNewTag(
                        (e5.e_2) this.target,
                        (String) this.argument,
                        (b1_2) this.state
                );
            case 3:
                return WatchlistSearchUiKt$WatchlistSearchScreen$1$1.submitOnButtonClick(
                        (e5.f_2) this.target,
                        (b1_2) this.state,
                        (b1_2) this.argument
                );
            case 4:
                return MarketDetailUiKt.bindChartStateUpdate(
                        (StockChart) this.target,
                        (AtomicBoolean) this.argument,
                        (b1_2) this.state
                );
            // Reached by variant 5 and by any value outside 0 to 4; here state, not argument, must
            // be a String.
            default:
                return WatchlistComponentsUiKt.onTagHeatSelected(
                        (e5.c_2) this.target,
                        (WatchlistTagHeat) this.argument,
                        (String) this.state
                );
        }
    }

    /**
     * Fixes variant 3: function becomes target, and the two state values reach the search submit
     * call in state, argument order.
     */
    public DeferredScreenAction(e5.f_2 function, b1_2 state, b1_2 argument) {
        this.variant = 3;
        this.target = function;
        this.state = state;
        this.argument = argument;
    }

    /**
     * Fixes variant 1, the tag settings navigation, storing the screen as target and the route
     * entry as argument.
     */
    public DeferredScreenAction(b1_2 state, Screen destinationScreen, d0_2 routeEntry) {
        this.variant = 1;
        this.state = state;
        this.target = destinationScreen;
        this.argument = routeEntry;
    }
}
