/*
 * Keeps a private composable lambda with no receiver that draws nothing.
 */
package com.quanolin.app

import androidx.compose.runtime.Composable

private val UnifiedComponentsLambda1: @Composable () -> Unit = { }
