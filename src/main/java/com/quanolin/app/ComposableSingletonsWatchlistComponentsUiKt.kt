/*
 * Holds three shared composable lambdas with a receiver, each passing a fixed label string to
 * i0.f2_2.b. The first and third also read a value provided through i0.j2_2.a from the current
 * composition. Each lambda is created once with a fixed key and handed out through its getter.
 */
@file:OptIn(InternalComposeApi::class)

package com.quanolin.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$WatchlistComponentsUiKt` {

    // Restore button label in the brand colour
    @JvmField
    var lambda_1: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(883009233, false, { _: u.s0_2, composer: Composer, changed: Int ->
            // Nothing changed and the composer may skip: keep the previous output
            if ((changed and 0x11) == 16 && composer.skipping) {
                // A mask of 16 has bit 4 set and force bit 0 clear, so it lands here; 17 sets bit
                // 0 and forces the call below to run.
                composer.skipToGroupEnd()
            } else {
                // The colour is fetched on each run, so it follows whatever getBrandPrimary
                // returns at that moment.
                val brandPrimary = DesignSystemKt.getBrandPrimary()
                // Reads field o of the provided i0.i2_2 value, where lambda_3 reads field n; a
                // provided value of another type makes the cast throw ClassCastException.
                i0.f2_2.b("\u6062\u590d", null, brandPrimary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    (composer.consume(i0.j2_2.a) as i0.i2_2).o, composer, 390, 0, 65530)
            }
        })

    @JvmField
    var lambda_2: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(845195631, false, { _: u.s0_2, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                i0.f2_2.b("\u7ed1\u5b9a", null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0, null, composer, 6, 3072, 122878)
            }
        })

    @JvmField
    var lambda_3: Function3<Any?, Composer, Int, Any?> =
        composableLambdaInstance(-1278284964, false, { _: u.s0_2, composer: Composer, changed: Int ->
            if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                i0.f2_2.b("\u6dfb\u52a0", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    (composer.consume(i0.j2_2.a) as i0.i2_2).n, composer, 6, 0, 65534)
            }
        })

    fun `getLambda_1$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_1

    fun `getLambda_2$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_2

    fun `getLambda_3$app_release`(): Function3<Any?, Composer, Int, Any?> = lambda_3
}
