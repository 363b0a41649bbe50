/*
 * Lets a pair of captured states act as a zero-argument action, passing both in the stored order
 * to the batch mode exit for kind 0 or to the row reorder function for any other kind.
 */
package com.quanolin.app;

import l0.b1_2;

/** Zero-argument action over two captured states; kind selects the target function. */
public final class ZeroArgDispatcher implements e5.a_2 {
    public final b1_2 first;
    public final b1_2 second;
    public final int kind;

    public ZeroArgDispatcher(int kind, b1_2 first, b1_2 second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return WatchlistMonitorUiKt$WatchlistScreen$11$3$1$2.exitBatchMode(first, second);
            default:
                return WatchlistComponentsUiKt.draggableStockRowReorder(first, second);
        }
    }
}
