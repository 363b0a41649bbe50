/*
 * Groups Compose colors for backgrounds, cards, text, borders and blue or neutral surfaces into
 * one value, together with a dark flag.
 */
package com.quanolin.app

import androidx.compose.ui.graphics.Color

/**
 * As a data class it compares by all fields, and copy() can change single colors.
 */
data class AppNeutralPalette(
    val dark: Boolean,
    val background: Color,
    val card: Color,
    val textPrimary: Color,
    val textMuted: Color,
    val border: Color,
    val blueSurface: Color,
    val blueSurfaceMuted: Color,
    val blueSurfaceSubtle: Color,
    val blueSurfaceSelected: Color,
    val neutralSurface: Color,
    val neutralSurfaceMuted: Color,
    val neutralBorder: Color,
)
