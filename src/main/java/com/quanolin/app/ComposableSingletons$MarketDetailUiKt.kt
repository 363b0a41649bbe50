/*
 * Holds eight lambdas for a portfolio detail screen, each built once by t0.c_2 with a fixed
 * integer key and false, and published as a @JvmField. The first five take a w.c_2 receiver and
 * draw section pieces through AppUtilityUiKt and NotificationAndDesignUiKt: an
 * unavailable-portfolio warning, the holdings and rebalance headings, and their empty states. The
 * last three take an s0_2 receiver and pass a save, done or muted delete label to i0.f2_2.b.
 */
package com.quanolin.app

import l0.l_2
import u.s0_2

internal object `ComposableSingletons$MarketDetailUiKt` {
    /**
     * Every block here calls S() instead of drawing when changed and 0x11 equals 16 and C()
     * returns true. Changed 16 or 18 leaves 16, so C() decides, while changed 0 or 17 never
     * reaches S().
     */
    @JvmField
    val lambda_1: e5.f_2 = t0.c_2(1076444288, { it: w.c_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                // The message says a retry is under way and that, until it recovers, the external
                // site's figures should be relied on.
                AppUtilityUiKt.DataWarningBlock(
                        "组合暂不可用",
                        "正在重试，恢复前请以雪球为准。",
                        null,
                        null,
                        composer,
                        54,
                        12
                    )
            }
    }, false)
    @JvmField
    val lambda_2: e5.f_2 = t0.c_2(-1802408412, { it: w.c_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                NotificationAndDesignUiKt.SectionTitle("当前持仓", "按组合权重排序", composer, 54)
            }
    }, false)
    @JvmField
    val lambda_3: e5.f_2 = t0.c_2(2137715464, { it: w.c_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                AppUtilityUiKt.EmptyBlock("暂无持仓数据", "请完成雪球登录，等待后端刷新组合详情。", composer, 54)
            }
    }, false)
    @JvmField
    val lambda_4: e5.f_2 = t0.c_2(1741009731, { it: w.c_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                NotificationAndDesignUiKt.SectionTitle("历史调仓", "股票、权重和价格", composer, 54)
            }
    }, false)
    @JvmField
    val lambda_5: e5.f_2 = t0.c_2(1386166311, { it: w.c_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                // Per this text, the first fetch only sets a baseline, and later rebalances are
                // recorded and notified, so the list can be empty right after setup.
                AppUtilityUiKt.EmptyBlock("暂无调仓记录", "首次抓取只建立基线，后续新调仓会记录并提醒。", composer, 54)
            }
    }, false)
    @JvmField
    val lambda_6: e5.f_2 = t0.c_2(-1197840418, { it: s0_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                i0.f2_2.b("保存", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
            }
    }, false)
    @JvmField
    val lambda_7: e5.f_2 = t0.c_2(1479686428, { it: s0_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                i0.f2_2.b("完成", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
            }
    }, false)
    @JvmField
    val lambda_8: e5.f_2 = t0.c_2(286925372, { it: s0_2, composer: l_2, changed: Int ->
            if ((changed and 0x11) == 16 && (composer as l0.p_2).C()) {
                (composer as l0.p_2).S()
            } else {
                // Of the three labels, only this delete label passes getTextMuted's result in the
                // third slot instead of 0L.
                i0.f2_2.b("删除", null, DesignSystemKt.getTextMuted(composer, 0), 0L, null, 0L, null, 0L, 0, false,
                        0, 0, null, composer, 6, 0, 131066)
            }
    }, false)
}
