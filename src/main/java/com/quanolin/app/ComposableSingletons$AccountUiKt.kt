/*
 * Holds six lambdas for account screens, each built once by t0.c_2 from a fixed integer key, a
 * block and false, and exposed as a @JvmField so callers share one instance. Every block gets a
 * composer and a changed bitmask, and either calls S() or passes one fixed label to i0.f2_2.b.
 * Five blocks also take an s0_2 receiver; lambda_6 takes none, so it tests other mask bits.
 */
package com.quanolin.app

import i0.i2_2
import i0.j2_2
import l0.l_2
import u.s0_2

internal object `ComposableSingletons$AccountUiKt` {
    /**
     * S() replaces the label only when changed and 0x11 equals 16 and C() returns true. For
     * example, changed 18 gives 18 and 17 = 16, so C() decides, while changed 17 gives 17 and
     * always reaches the label.
     */
    @JvmField
    val lambda_1: e5.f_2 = t0.c_2(408415546, { it: s0_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                // The thirteenth argument is field n of the i2_2 that l(j2_2.a) returns, and
                // lambda_2 and lambda_3 do the same lookup. lambda_4 and lambda_5 pass null there.
                i0.f2_2.b("刷新雪球", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        ((composer as l0.p_2).l(j2_2.a) as i2_2).n, composer, 6, 0, 65534)
            }
    }, false)
    @JvmField
    val lambda_2: e5.f_2 = t0.c_2(-155821469, { it: s0_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                i0.f2_2.b("重新登录", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        ((composer as l0.p_2).l(j2_2.a) as i2_2).n, composer, 6, 0, 65534)
            }
    }, false)
    @JvmField
    val lambda_3: e5.f_2 = t0.c_2(-774661536, { it: s0_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                i0.f2_2.b("完成后重新检查", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        ((composer as l0.p_2).l(j2_2.a) as i2_2).n, composer, 6, 0, 65534)
            }
    }, false)
    @JvmField
    val lambda_4: e5.f_2 = t0.c_2(-348341228, { it: s0_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                // This "switch account" label passes getTextMuted's result in the third slot,
                // where the other blocks pass 0L.
                i0.f2_2.b("切换账号", null, DesignSystemKt.getTextMuted(composer, 0), 0L, null, 0L, null, 0L, 0,
                        false, 0, 0, null, composer, 6, 0, 131066)
            }
    }, false)
    @JvmField
    val lambda_5: e5.f_2 = t0.c_2(-1407426475, { it: s0_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                i0.f2_2.b("重试", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
            }
    }, false)
    /**
     * The mask here is 3 because there is no receiver: changed 2 gives 2, so C() decides, while
     * changed 3 gives 3 and the code-entry label is always passed on.
     */
    @JvmField
    val lambda_6: e5.e_2 = t0.c_2(1666502069, { composer: l_2, changed: Int ->
            if ((changed and 3) == 2 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                i0.f2_2.b("6位授权码", null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0, null, composer, 6, 3072,
                        122878)
            }
    }, false)
}
