/*
 * Captures the arguments of one of six composable calls and replays them when invoked with a
 * composer and an Integer of changed flags. value and handler are typed Object so each variant can
 * keep a different type in them, and invoke casts them back per case. Three constructors exist:
 * one taking a handler of a narrower type, a four-argument one that fixes variant 1, and one
 * taking plain Objects. changed is passed to the call unchanged alongside the flags supplied at
 * invoke time.
 */
package com.quanolin.app;

import java.util.List;

import l0.l_2;

public final class ComposableSlotLambda implements e5.e_2 {
    // Selects the call made by invoke.
    public final int variant;
    public final Object value;
    public final String text;
    public final Object handler;
    public final int changed;

    /**
     * value and handler are stored as given, so the caller must match them to the types the chosen
     * variant casts them to.
     */
    public ComposableSlotLambda(Object value, String text, q4.c_2 handler, int changed, int variant) {
        this.variant = variant;
        this.value = value;
        this.text = text;
        this.handler = handler;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        // changedFlags is unboxed, so a null there throws NullPointerException. Each case reads
        // the fields as different types; for example, variant 3 treats value as DataFreshness,
        // while variant 4 treats handler as DataFreshness.
        switch (this.variant) {
            case 0:
                return AccountSettingsUiKt.showAccountIdentityCard(
                        (XueqiuProfile) this.value,
                        this.text,
                        (e5.a_2) this.handler,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            // Variant 1 passes handler second and value third, matching the order of the
            // four-argument constructor below.
            case 1:
                return AccountSettingsUiKt.showAccountAvatarPickerDialog(
                        this.text,
                        (e5.a_2) this.handler,
                        (e5.c_2) this.value,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            case 2:
                return MarketResearchUiKt.renderFilterSingleRow(
                        this.text,
                        (String) this.value,
                        (e5.c_2) this.handler,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            case 3:
                return UnifiedComponentsUiKt.recomposeAppInlineSummary(
                        this.text,
                        (DataFreshness) this.value,
                        (e5.f_2) this.handler,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            case 4:
                return UnifiedComponentsUiKt.recomposeStatusBanner(
                        this.text,
                        (String) this.value,
                        (DataFreshness) this.handler,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            // Any variant other than 0 to 4 renders the tag heat row and requires value to be a
            // List.
            default:
                return WatchlistComponentsUiKt.tagHeatRow(
                        (List) this.value,
                        this.text,
                        (e5.c_2) this.handler,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
        }
    }

    /**
     * Fixes variant 1, so the fields line up with the avatar picker call without the caller
     * passing a variant.
     */
    public ComposableSlotLambda(String text, e5.a_2 handler, e5.c_2 value, int changed) {
        this.variant = 1;
        this.text = text;
        this.handler = handler;
        this.value = value;
        this.changed = changed;
    }

    /**
     * Accepts a handler of any type, unlike the first constructor, so variants whose handler is
     * not that narrower type can still be built.
     */
    public ComposableSlotLambda(String text, Object value, Object handler, int changed, int variant) {
        this.variant = variant;
        this.text = text;
        this.value = value;
        this.handler = handler;
        this.changed = changed;
    }
}
