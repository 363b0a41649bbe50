/*
 * Binds one target object to one of eight no-argument actions picked by variant; invoke casts
 * target to what that action expects and returns its result.
 */
package com.quanolin.app;

import android.content.Context;

public final class NullaryDispatcher implements e5.a_2 {
    // Selects the call made by invoke.
    public final int variant;
    public final Object target;

    public NullaryDispatcher(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // A target of the wrong type for the variant throws ClassCastException at the cast, and
        // any value above 6, or below 0, needs a PushRegistrationStore.
        switch (this.variant) {
            case 0:
                return AccountUiKt$LoginScreen$3$1$2$2.runSaveCurrentCookie((e5.a_2) this.target);
            case 1:
                return MainActivity$onCreate$1$2$1$1.clearPendingLaunchTarget((MainActivity) this.target);
            case 2:
                return MainActivityKt$QuanoLinApp$28$1$5$1$2.openNotificationSettings((Context) this.target);
            case 3:
                return NotificationAndDesignUiKt$NotificationSettingsScreen$6$2$1$3$1.launchPostNotificationPermission((d.h_2) this.target);
            case 4:
                return WatchlistMonitorUiKt$WatchlistScreen$8$1.isListScrolling((w.y_2) this.target);
            case 5:
                return MarketCacheDatabase_Impl.createMarketCacheDao((MarketCacheDatabase_Impl) this.target);
            case 6:
                return NotificationSettingsStore.getPrefsOf((NotificationSettingsStore) this.target);
            default:
                return PushRegistrationStore.getPrefsFor((PushRegistrationStore) this.target);
        }
    }
}
