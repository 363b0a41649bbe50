/*
 * Supplies the drag start and drag stop steps of the draggable tag sort row: kind 0 runs
 * onDragStart and any other kind runs onDragStop. Both receive the same dragState, sortState and
 * tagList, so two instances built from the same three objects share that state between a drag's
 * start and its end.
 */
package com.quanolin.app;

import l0.b1_2;

public final class DragModifierProvider implements e5.a_2 {
    // Selects which drag callback is run.
    public final int kind;
    public final b1_2 dragState;
    public final l0.y0_2 sortState;
    public final l0.t2_2 tagList;


    public DragModifierProvider(b1_2 dragState, l0.y0_2 sortState, l0.t2_2 tagList, int kind) {
        this.kind = kind;
        this.dragState = dragState;
        this.sortState = sortState;
        this.tagList = tagList;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return WatchlistComponentsUiKt$DraggableTagSortRow$dragModifier$1$1.onDragStart(this.dragState, this.sortState, this.tagList);
            default:
                return WatchlistComponentsUiKt$DraggableTagSortRow$dragModifier$1$1.onDragStop(this.dragState, this.sortState, this.tagList);
        }
    }

}
