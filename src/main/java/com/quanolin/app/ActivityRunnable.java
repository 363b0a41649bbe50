/*
 * Wraps one of two static MainActivity calls in a Runnable so the bound activity can be handed to
 * anything that takes a Runnable.
 */
package com.quanolin.app;

public final class ActivityRunnable implements Runnable {
    // Selects the call made by run.
    public final int variant;
    public final MainActivity activity;

    public ActivityRunnable(MainActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Variant 0 installs the crash reporter; every other value, not only 1, starts background
        // init.
        switch (this.variant) {
            case 0:
                MainActivity.installCrashReporter(this.activity);
                break;
            default:
                MainActivity.startBackgroundInit(this.activity);
                break;
        }
    }
}
