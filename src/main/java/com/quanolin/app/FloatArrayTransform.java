/*
 * Adapts a captured float array and threshold to a one-argument callback. On invoke, both are
 * passed with the call argument to one of two row layout functions chosen by kind.
 */
package com.quanolin.app;

import t2.o_2;

/** Layout callback over a float array and threshold; kind selects the row layout function. */
public final class FloatArrayTransform implements e5.c_2 {
    public final int kind;
    public final float[] values;
    public final float threshold;

    public FloatArrayTransform(float threshold, int kind, float[] values) {
        this.kind = kind;
        this.values = values;
        this.threshold = threshold;
    }

    @Override
    public final Object invoke(Object arg0) {
        switch (kind) {
            case 0:
                return WatchlistComponentsUiKt.draggableStockRowLayout(values, threshold, (o_2) arg0);
            // Any kind other than 0 selects the tag-sort layout.
            default:
                return WatchlistComponentsUiKt.draggableTagSortRowLayout(values, threshold, (o_2) arg0);
        }
    }
}
