/*
 * Saves one display setting through the captured store and state: variant 0 reads the argument as
 * a Boolean dark-mode flag, any other value as an AppFontSize.
 */
package com.quanolin.app;

import l0.b1_2;

public final class ThemeSettingHandler implements e5.c_2 {
    // Selects the call made by invoke.
    public final int variant;
    public final ThemeModeStore store;
    public final b1_2 state;

    public ThemeSettingHandler(ThemeModeStore store, b1_2 state, int variant) {
        this.variant = variant;
        this.store = store;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        // In variant 0 the argument is unboxed, so a null throws NullPointerException; the
        // font-size branch passes it on after the cast.
        switch (this.variant) {
            case 0:
                return MainActivity$onCreate$1$2$1$1.saveDarkModeSetting(
                        this.store,
                        this.state,
                        ((Boolean) obj).booleanValue()
                );
            default:
                return MainActivity$onCreate$1$2$1$1.saveFontSizeSetting(
                        this.store,
                        this.state,
                        (AppFontSize) obj
                );
        }
    }
}
