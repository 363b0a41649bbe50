/*
 * Runs a captured value: kind 0 hands it as a Runnable to runAtBackgroundPriority, other kinds
 * hand it as an a_2 to runCallback; a mismatched type throws ClassCastException.
 */
package com.quanolin.app;

import e5.a_2;

public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final Object value;

    public RunnableDispatcher(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ApiClientKt.runAtBackgroundPriority((Runnable) this.value);
                return;
            default:
                AppUtilityUiKt.runCallback((a_2) this.value);
                return;
        }
    }
}
