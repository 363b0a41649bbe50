/*
 * Packages goBack with its navigation controller, screen, profile state and start screen into a
 * no-argument function object usable as a callback.
 */
package com.quanolin.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class GoBackAction(
    private val navController: NavHostController,
    private val screen: Screen,
    private val profile: MutableState<XueqiuProfile?>,
    private val startScreen: Screen,
) : () -> Unit {
    override fun invoke() = goBack(navController, screen, profile, startScreen)
}
