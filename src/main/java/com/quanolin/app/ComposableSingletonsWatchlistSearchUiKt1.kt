/*
 * Draws the TechGlyph.Search icon in the brand colour, reading the colour on each run; the size
 * argument comes from androidx.compose.foundation.layout.c_2.i applied to x0.m_2.a and 20f.
 */
package com.quanolin.app

import androidx.compose.runtime.Composer

internal object `ComposableSingletons$WatchlistSearchUiKt$1` : (Composer, Int) -> Unit {

    override operator fun invoke(composer: Composer, changed: Int) {
        // Nothing changed and the composer may skip: keep the previous output
        if ((changed and 3) == 2 && composer.skipping) {
            // A mask of 2 skips here; 3 has force bit 0 set and redraws the icon.
            composer.skipToGroupEnd()
            return
        }
        TechIconSystemKt.TechGlyphIcon_cf5BqRc(TechGlyph.Search, null, DesignSystemKt.getBrandPrimary(),
            androidx.compose.foundation.layout.c_2.i(x0.m_2.a, 20f), composer, 3510, 0)
    }
}
