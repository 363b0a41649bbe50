/*
 * Replays captured arguments into either a timed data warning block or a tech glyph icon on a
 * two-argument invoke. The glyph and modifier fields are Object so each variant can store a
 * different type in them.
 */
package com.quanolin.app;

import e5.e_2;
import l0.l_2;
import x0.p_2;

public final class TechIconLambda implements e_2 {

    public final int variant;
    public final Object glyph;
    public final String text;
    public final long time;
    public final Object modifier;
    public final int mask;
    public final int maskNext;

    /**
     * Variant 1: glyph holds a TechGlyph and modifier holds a p_2. Both are passed to
     * invokeTechGlyphIcon together with the title, timestamp and masks.
     */
    public TechIconLambda(TechGlyph glyph, String title, long timestamp, p_2 modifier, int mask, int maskNext) {
        this.variant = 1;
        this.glyph = glyph;
        this.text = title;
        this.time = timestamp;
        this.modifier = modifier;
        this.mask = mask;
        this.maskNext = maskNext;
    }

    /**
     * Variant 0: the subtitle goes into glyph and the third String goes into modifier, so invoke
     * reads both back as Strings for renderTimedDataWarningBlock.
     */
    public TechIconLambda(String title, String subtitle, String modifier, long timestamp, int mask, int maskNext) {
        this.variant = 0;
        this.text = title;
        this.glyph = subtitle;
        this.modifier = modifier;
        this.time = timestamp;
        this.mask = mask;
        this.maskNext = maskNext;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (this.variant) {
            case 0: {
                return AppUtilityUiKt.renderTimedDataWarningBlock(this.text, (String)this.glyph, (String)this.modifier, this.time, this.mask, this.maskNext, (l_2)o, (Integer)o2);
            }
        }
        return TechIconSystemKt.invokeTechGlyphIcon((TechGlyph)this.glyph, this.text, this.time, (p_2)this.modifier, this.mask, this.maskNext, (l_2)o, (Integer)o2);
    }
}
