/*
 * Holds one shared composable row-scope lambda that draws nothing.
 */
package com.quanolin.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val MarketResearchLambda1: @Composable RowScope.() -> Unit = { }
