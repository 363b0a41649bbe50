/*
 * Holds a label text, an extra Object, an enabled flag, an e5.c_2 callback and an int, and on
 * invoke(a1, a2) forwards them with the l_2 and unboxed Integer arguments to one of two row
 * renderers.
 */
package com.quanolin.app;

import l0.l_2;

public final class TagRowLambda implements e5.e_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public final String text;

    public final Object extra;

    public final boolean enabled;

    public final e5.c_2 onAction;

    public final int changed;

    public TagRowLambda(String text, Object extra, boolean enabled, e5.c_2 onAction, int changed, int kind) {
        this.kind = kind;
        this.text = text;
        this.extra = extra;
        this.enabled = enabled;
        this.onAction = onAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object a1, Object a2) {
        return switch (kind) {
            case 0 -> AppUtilityUiKt.renderNotificationTypeRow(text, (String) extra, enabled, onAction, changed, (l_2) a1, ((Integer) a2).intValue());
            // Every kind but 0 reads extra as a WatchlistTag, while kind 0 reads it as a String.
            default -> WatchlistComponentsUiKt.tagChoiceContent(text, (WatchlistTag) extra, enabled, onAction, changed, (l_2) a1, ((Integer) a2).intValue());
        };
    }
}
