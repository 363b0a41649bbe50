package com.quanolin.app

import androidx.compose.runtime.Composer

internal object `ComposableSingletons$WatchlistSearchUiKt$2` : (u.s0_2, Composer, Int) -> Unit {

    override operator fun invoke(buttonScope: u.s0_2, composer: Composer, changed: Int) {
        // Nothing changed and the composer may skip: keep the previous output
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The scope argument goes unused; l2.k_2.e fills the slot other calls leave as null.
        i0.f2_2.b("\u641c\u7d22", null, 0L, 0L, l2.k_2.e, 0L, null, 0L, 0, false, 1, 0, null, composer, 196614, 3072, 122846)
    }
}
