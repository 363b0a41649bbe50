/*
 * Stores the dark-mode flag and the font size in a private SharedPreferences file, defaulting to
 * light mode and Standard size.
 */
package com.quanolin.app

import android.content.Context
import androidx.core.content.edit

class ThemeModeStore(context: Context) {
    private val preferences = context.getSharedPreferences("quanolin_theme", Context.MODE_PRIVATE)

    fun isDarkMode(): Boolean = preferences.getBoolean("dark_mode", false)

    fun saveDarkMode(value: Boolean) {
        preferences.edit {
            putBoolean("dark_mode", value)
        }
    }

    fun fontSize(): AppFontSize {
        val name = preferences.getString("font_size", AppFontSize.Standard.name)
        // A missing or unknown stored name makes valueOf throw, so runCatching falls back to
        // Standard.
        return runCatching { AppFontSize.valueOf(name.orEmpty()) }
            .getOrDefault(AppFontSize.Standard)
    }

    fun saveFontSize(value: AppFontSize) {
        preferences.edit {
            putString("font_size", value.name)
        }
    }
}
