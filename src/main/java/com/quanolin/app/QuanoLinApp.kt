package com.quanolin.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themeModeStore = ThemeModeStore(this)
        setContent {
            var darkMode by remember { mutableStateOf(themeModeStore.isDarkMode()) }
            var fontSize by remember { mutableStateOf(themeModeStore.fontSize()) }
            QuanoLinTheme(darkMode, fontSize) {
                QuanoLinApp()
            }
        }
    }
}

/**
 * Applies the day or night palette and colour scheme of the design system, and the font size's
 * multiplier to every sp size below it.
 */
@Composable
fun QuanoLinTheme(darkMode: Boolean, fontSize: AppFontSize, content: @Composable () -> Unit) {
    val density = LocalDensity.current
    CompositionLocalProvider(
        LocalAppNeutralPalette provides if (darkMode) NightNeutralPalette else DayNeutralPalette,
        LocalDensity provides Density(density.density, density.fontScale * fontSize.multiplier),
    ) {
        MaterialTheme(
            colorScheme = if (darkMode) AppDarkColorScheme else AppColorScheme,
            typography = AppTypography,
            content = content,
        )
    }
}

@Composable
fun QuanoLinApp() {
    val navController = rememberNavController()
    Scaffold(modifier = Modifier.fillMaxSize().background(AppBackground)) { padding ->
        NavHost(navController, startDestination = appScreenRoute(Screen.Login), modifier = Modifier.padding(padding)) {
            composable(APP_SCREEN_ROUTE_PATTERN) { Box(Modifier.fillMaxSize()) }
        }
    }
}
