/*
 * Renders either a settings section card (variant 0) or a setting row (any other value) from the
 * captured title, subtitle and content when invoked with a composer and an Integer of changed
 * flags.
 */
package com.quanolin.app;

import l0.l_2;

public final class TextBlockComposable implements e5.e_2 {
    public final e5.e_2 content;
    public final int changed;
    // Selects the call made by invoke.
    public final int variant;
    public final String title;
    public final String subtitle;

    public TextBlockComposable(String title, String subtitle, e5.e_2 content, int changed, int variant) {
        this.variant = variant;
        this.title = title;
        this.subtitle = subtitle;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        // Both branches take the same arguments in the same order, so the variant only changes
        // which composable is drawn; flags are unboxed, so a null throws.
        switch (this.variant) {
            case 0:
                return AccountSettingsUiKt.showSettingsSectionCard(
                        this.title,
                        this.subtitle,
                        this.content,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
            default:
                return UnifiedComponentsUiKt.recomposeAppSettingRow(
                        this.title,
                        this.subtitle,
                        this.content,
                        this.changed,
                        (l_2) composer,
                        ((Integer) changedFlags).intValue()
                );
        }
    }
}
