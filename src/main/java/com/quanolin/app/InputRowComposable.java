/*
 * Stores the full argument list of one of two composable calls and replays it when invoked with a
 * composer and an Integer of changed flags. Each constructor sets its own variant, 0 for the input
 * field and 1 for the tag settings screen, so the caller never passes one. Fields shared by both
 * calls hold different types per variant, and invoke casts them back.
 */
package com.quanolin.app;

import java.util.List;

import l0.l_2;

public final class InputRowComposable implements e5.e_2 {
    public final e5.e_2 content;
    public final int changed;
    public final int defaults;
    public final Object actions;
    public final String label;
    public final Object options;
    public final Object value;
    // Selects the call made by invoke.
    public final int variant;
    public final e5.c_2 onValueChange;
    public final x0.p_2 modifier;
    public final Object transformation;

    /**
     * In variant 0, value is a String and options, actions and transformation hold the input
     * field's option types; changed and defaults go back to the call unchanged.
     */
    public InputRowComposable(String label, e5.c_2 onValueChange, String value, x0.p_2 modifier, c0.z0_2 options, c0.y0_2 actions, m2.e0_2 transformation, e5.e_2 content, int changed, int defaults) {
        this.variant = 0;
        this.label = label;
        this.onValueChange = onValueChange;
        this.value = value;
        this.modifier = modifier;
        this.options = options;
        this.actions = actions;
        this.transformation = transformation;
        this.content = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * In variant 1, value and options are Lists, while actions and transformation keep the handler
     * types the tag settings call expects.
     */
    public InputRowComposable(x0.p_2 modifier, List value, List options, e5.e_2 content, e5.c_2 onValueChange, e5.c_2 actions, String label, e5.a_2 transformation, int changed, int defaults) {
        this.variant = 1;
        this.modifier = modifier;
        this.value = value;
        this.options = options;
        this.content = content;
        this.onValueChange = onValueChange;
        this.actions = actions;
        this.label = label;
        this.transformation = transformation;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        // Only the two constructors set variant, so it is always 0 or 1 and default means the tag
        // settings branch. Each call gets changed and defaults from construction plus the composer
        // and the unboxed flags from the caller; a null changedFlags throws when unboxed.
        switch (this.variant) {
            case 0:
                return InputComponentsUiKt.QuanoLinInputFieldRestart(
                        this.label,
                        this.onValueChange,
                        (String) this.value,
                        this.modifier,
                        (c0.z0_2) this.options,
                        (c0.y0_2) this.actions,
                        (m2.e0_2) this.transformation,
                        this.content,
                        this.changed,
                        this.defaults,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            // The same fields map to different parameter positions here: label comes after
            // actions, and transformation follows label.
            default:
                return WatchlistComponentsUiKt.tagSettingsScreen(
                        this.modifier,
                        (List) this.value,
                        (List) this.options,
                        this.content,
                        this.onValueChange,
                        (e5.c_2) this.actions,
                        this.label,
                        (e5.a_2) this.transformation,
                        this.changed,
                        this.defaults,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
        }
    }
}
