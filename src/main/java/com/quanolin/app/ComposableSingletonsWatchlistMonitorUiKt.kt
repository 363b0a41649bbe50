/*
 * Holds nine shared composable lambdas: a section heading, loading rows, empty and status
 * messages, and several labels passed to i0.f2_2.b. lambda_1 to 3, 6 and 7 take a w.c_2 receiver,
 * lambda_4, 5 and 8 take u.s0_2, and lambda_9 takes none; no body reads its receiver. Each is
 * built once with a fixed key and tracking off, and its getter returns the current field value.
 */
@file:OptIn(InternalComposeApi::class)

package com.quanolin.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$WatchlistMonitorUiKt` {

    @JvmField
    var lambda_1: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(1449492255, false, { _: w.c_2, composer: Composer, changed: Int ->
            // Nothing changed and the composer may skip: keep the previous output
            if ((changed and 0x11) == 16 && composer.skipping) {
                // A mask of 16 has bit 4 set and force bit 0 clear, so it skips; 17 or 0 fail the
                // test and rerun the call.
                composer.skipToGroupEnd()
            } else {
                // Both strings are constants, so each run makes the same call and reads no state.
                NotificationAndDesignUiKt.SectionTitle("\u5173\u6ce8\u7ec4\u5408", "\u4ea4\u6613\u65f6\u6bb5\u6bcf\u5206\u949f\u68c0\u67e5\uff0c\u4f11\u5e02\u540e\u53ea\u68c0\u67e5\u4e00\u6b21", composer, 54)
            }
        })

    @JvmField
    var lambda_2: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(1058311844, false, { _: w.c_2, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Requests 3 rows with default mask 0, so every argument counts as supplied.
                AppUtilityUiKt.LoadingSkeletonRows(3, composer, 6, 0)
            }
        })

    @JvmField
    var lambda_3: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(1981544091, false, { _: w.c_2, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Same fixed-string shape as lambda_1, handed to EmptyBlock instead of
                // SectionTitle.
                AppUtilityUiKt.EmptyBlock("\u6ca1\u6709\u8bfb\u5230\u5173\u6ce8\u7ec4\u5408", "\u8bf7\u5148\u5728\u96ea\u7403\u5173\u6ce8\u7ec4\u5408\uff1b\u96ea\u5c4b\u4f1a\u81ea\u52a8\u540c\u6b65\uff0c\u4e0d\u9700\u8981\u624b\u5de5\u6dfb\u52a0\u3002", composer, 54)
            }
        })

    @JvmField
    var lambda_4: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-1729614795, false, { _: u.s0_2, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // lambda_4 and lambda_5 make the same call apart from the label, each reading
                // field n of the i0.i2_2 value provided through i0.j2_2.a at this point in the
                // composition.
                i0.f2_2.b("\u6253\u5f00\u9a8c\u8bc1", null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0,
                    (composer.consume(i0.j2_2.a) as i0.i2_2).n, composer, 6, 3072, 57342)
            }
        })

    @JvmField
    var lambda_5: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(9917150, false, { _: u.s0_2, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                i0.f2_2.b("\u6062\u590d\u76d1\u63a7", null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0,
                    (composer.consume(i0.j2_2.a) as i0.i2_2).n, composer, 6, 3072, 57342)
            }
        })

    @JvmField
    var lambda_6: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-1127408140, false, { _: w.c_2, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // DataFreshness.Fresh is a constant here, so this banner's freshness never varies
                // with data.
                UnifiedComponentsUiKt.StatusBanner("\u81ea\u5b9a\u4e49\u6392\u5e8f", "\u957f\u6309\u80a1\u7968\u884c 500 \u6beb\u79d2\u540e\u62d6\u52a8\uff0c\u62ac\u624b\u81ea\u52a8\u4fdd\u5b58\u3002", DataFreshness.Fresh, composer, 438)
            }
        })

    @JvmField
    var lambda_7: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-936809189, false, { _: w.c_2, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Default mask 1 marks the first argument as not supplied under Compose's
                // default-argument convention, so the 0 passed is replaced by the callee's own
                // default for that argument rather than asking for zero rows.
                AppUtilityUiKt.LoadingSkeletonRows(0, composer, 0, 1)
            }
        })

    @JvmField
    var lambda_8: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-1725523424, false, { _: u.s0_2, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Passes null as the style argument, as lambda_2 of the components singletons and
                // lambda_9 here also do.
                i0.f2_2.b("\u53d6\u6d88", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
            }
        })

    @JvmField
    var lambda_9: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-68084037, false, { composer: Composer, changed: Int ->
            if ((changed and 3) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                i0.f2_2.b("\u6279\u91cf\u521b\u5efa\u63d0\u9192", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
            }
        })

    fun `getLambda_1$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_1

    fun `getLambda_2$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_2

    fun `getLambda_3$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_3

    fun `getLambda_4$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_4

    fun `getLambda_5$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_5

    fun `getLambda_6$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_6

    fun `getLambda_7$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_7

    fun `getLambda_8$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_8

    fun `getLambda_9$app_release`(): Function2<Composer, Int, Any?> = lambda_9
}
