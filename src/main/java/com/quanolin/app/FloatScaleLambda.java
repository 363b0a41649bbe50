/*
 * Holds a float scale and, on invoke with a t2.c_2 argument, returns a row offset for variant 0 or
 * an action offset for any other variant, both computed by WatchlistComponentsUiKt.
 */
package com.quanolin.app;

import e5.c_2;

public final class FloatScaleLambda implements c_2 {

    public final int variant;
    public final float scale;

    public FloatScaleLambda(int variant, float scale) {
        this.variant = variant;
        this.scale = scale;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.variant) {
            case 0: {
                return WatchlistComponentsUiKt.computeRowOffset(this.scale, (t2.c_2)object);
            }
        }
        return WatchlistComponentsUiKt.computeActionOffset(this.scale, (t2.c_2)object);
    }
}
