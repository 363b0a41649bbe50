/*
 * Receives a switch's new checked value and forwards it to one of three onCheckedChange handlers
 * of the notification settings screen, chosen by kind. The stored onChange callback and
 * NotificationSettings go along with it. Kinds 0 and 1 pick their own handler, and any other kind
 * uses the third.
 */
package com.quanolin.app;

public final class NotificationToggleHandler implements e5.c_2 {
    // Selects which notification switch is handled.
    public final int kind;
    public final e5.c_2 onChange;
    public final NotificationSettings settings;


    public NotificationToggleHandler(e5.c_2 onChange, NotificationSettings notificationSettings, int kind) {
        this.kind = kind;
        this.onChange = onChange;
        this.settings = notificationSettings;
    }

    @Override
    public final Object invoke(Object checked) {
        // Before any handler runs, a null argument throws NullPointerException on unboxing and a
        // non-Boolean throws ClassCastException.
        boolean checkedValue = (Boolean) checked;
        switch (this.kind) {
            case 0:
                return NotificationAndDesignUiKt$NotificationSettingsScreen$6$2$1$4.onCheckedChange(this.onChange, this.settings, checkedValue);
            case 1:
                return NotificationAndDesignUiKt$NotificationSettingsScreen$6$2$1$6.onCheckedChange(this.onChange, this.settings, checkedValue);
            default:
                return NotificationAndDesignUiKt$NotificationSettingsScreen$6$2$1$7.onCheckedChange(this.onChange, this.settings, checkedValue);
        }
    }

}
