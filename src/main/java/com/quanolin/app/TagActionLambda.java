/*
 * Pairs an e5.c_2 source with a WatchlistTag and, on a no-argument invoke, passes both to one of
 * three tag handlers chosen by kind; kind 2 and any value beyond 1 use tagChoice.
 */
package com.quanolin.app;

public final class TagActionLambda implements e5.a_2 {

    // Selects which function invoke forwards to.
    public final int kind;

    public final e5.c_2 source;

    public final WatchlistTag tag;

    public TagActionLambda(e5.c_2 source, WatchlistTag tag, int kind) {
        this.kind = kind;
        this.source = source;
        this.tag = tag;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> MarketResearchUiKt$BatchTagDialog$3.selectTag(source, tag);
            case 1 -> MarketResearchUiKt$BatchTagDialog$3$1$2$2.pickTag(source, tag);
            default -> WatchlistComponentsUiKt.tagChoice(source, tag);
        };
    }
}
