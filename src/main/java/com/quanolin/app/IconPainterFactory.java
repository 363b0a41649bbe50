package com.quanolin.app;

public final class IconPainterFactory implements e5.c_2 {
    // Selects the call made by invoke.
    public final int variant;
    public final Enum mark;
    public final long tint;

    public IconPainterFactory(Enum mark, long tint, int variant) {
        this.variant = variant;
        this.mark = mark;
        this.tint = tint;
    }

    /**
     * mark must be a TechGlyph for variant 0 and a QuanoLinNavMark for any other value, otherwise the
     * cast throws.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return TechIconSystemKt.drawTechGlyphOnCanvas((TechGlyph) this.mark, this.tint, (g1.e_2) obj);
            default:
                return QuanoLinNavIconsKt.drawMarkCanvas((QuanoLinNavMark) this.mark, this.tint, (g1.e_2) obj);
        }
    }
}
