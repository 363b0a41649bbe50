/*
 * Keeps an int index and a kind, and on invoke(a1, a2) passes index with a1 as l_2 and a2 unboxed
 * to the brand header for kind 0 or the settings divider otherwise.
 */
package com.quanolin.app;

import l0.l_2;

public final class SettingsPanelLambda implements e5.e_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public final int index;

    public SettingsPanelLambda(int index, int kind) {
        this.kind = kind;
        this.index = index;
    }

    @Override
    public final Object invoke(Object a1, Object a2) {
        return switch (kind) {
            case 0 -> AboutUiKt.recomposeBrandHeader(index, (l_2) a1, ((Integer) a2).intValue());
            default -> AccountSettingsUiKt.showSettingsDivider(index, (l_2) a1, ((Integer) a2).intValue());
        };
    }
}
