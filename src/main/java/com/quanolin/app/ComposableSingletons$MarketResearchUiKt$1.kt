/*
 * A function object that passes a reset-filters label to i0.f2_2.b, or calls S() when changed and
 * 0x11 equals 16 and C() returns true.
 */
package com.quanolin.app

import l0.l_2
import u.s0_2

internal object `ComposableSingletons$MarketResearchUiKt$1` : (s0_2, l_2, Int) -> Unit {
    override fun invoke(scope: s0_2, composer: l_2, changed: Int) {
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                i0.f2_2.b("重置条件", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
            }
    }
}
