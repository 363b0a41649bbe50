/*
 * Binds one callback to one of four static handlers, picked by the kind number fixed at
 * construction, and runs that handler when invoked with no arguments.
 */
package com.quanolin.app;

import e5.a_2;
import e5.c_2;

public final class ArgThunk implements a_2 {
    public final c_2 callback;
    public final int kind;

    public ArgThunk(c_2 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AccountSettingsUiKt$AppSettingsScreen$1$1$1$1.selectLightMode(this.callback);
            case 1:
                return AccountSettingsUiKt$AppSettingsScreen$1$1$1$1.selectDarkMode(this.callback);
            case 2:
                return MarketResearchUiKt$BatchTagDialog$3.selectNone(this.callback);
            default:
                // Kind 3 and every other value outside 0 to 2, negatives included, reach this
                // branch.
                return WatchlistComponentsUiKt.tagHeatRowClick(this.callback);
        }
    }
}
