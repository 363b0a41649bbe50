/*
 * Builds two composable lambdas once, each from a fixed key with tracking off, and keeps them in
 * static fields so callers share one instance instead of creating a new lambda for each use.
 */
package com.quanolin.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$UnifiedComponentsUiKt` {

    @JvmField
    var lambda_1: Function2<Composer, Int, Any?> =
        composableLambdaInstance(1514864717, false, `ComposableSingletons$UnifiedComponentsUiKt$1`)

    @JvmField
    var lambda_2: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1876518563, false, `ComposableSingletons$UnifiedComponentsUiKt$2`)

    fun `getLambda_1$app_release`(): Function2<Composer, Int, Any?> = lambda_1

    fun `getLambda_2$app_release`(): Function2<Composer, Int, Any?> = lambda_2
}
