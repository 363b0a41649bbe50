/**
 * Design tokens for the app. Static fields initialize in source order, and most values here are
 * computed when the class loads rather than being literals. Any field built from another field
 * must therefore stay below it.
 */
@file:JvmName("DesignSystemKt")

package com.quanolin.app

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Day values for AppNeutralPalette, in constructor order. The leading flag is false here and
 * true in the night palette.
 */
val DayNeutralPalette: AppNeutralPalette = AppNeutralPalette(
    false,
    Color(0xFFF6F8FB),
    Color.White,
    Color(0xFF111827),
    Color(0xFF6B7280),
    Color(0xFFE5E7EB),
    Color(0xFFEAF3FF),
    Color(0xFFF4F8FF),
    Color(0xFFF8FBFF),
    Color(0xFFE6F1FF),
    Color(0xFFF8FAFC),
    Color(0xFFF3F6FA),
    Color(0xFFDCE3EC),
)

/**
 * Night counterpart of the day palette, with the same argument order. AppDarkColorScheme reads
 * its background, text and card colors.
 */
val NightNeutralPalette: AppNeutralPalette = AppNeutralPalette(
    true,
    Color(0xFF090D13),
    Color(0xFF121923),
    Color(0xFFF3F7FC),
    Color(0xFF9EABBC),
    Color(0xFF273241),
    Color(0xFF132A43),
    Color(0xFF101D2B),
    Color(0xFF0E1722),
    Color(0xFF173552),
    Color(0xFF111923),
    Color(0xFF151F2B),
    Color(0xFF2B3747),
)

// Composition local whose default value is the day palette.
/**
 * Providing a palette through this local switches every composer-taking getter in that
 * subtree.
 */
val LocalAppNeutralPalette: ProvidableCompositionLocal<AppNeutralPalette> =
    staticCompositionLocalOf { defaultAppNeutralPalette() }

/**
 * Reads LocalAppNeutralPalette through the given composer, so the result follows whichever
 * palette the nearest provider supplies. With no provider it is the day value. The changed
 * argument is never read. Every getter here that takes a composer works the same way.
 */
val AppBackground: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.background

val BlueSurface: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.blueSurface

val BlueSurfaceMuted: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.blueSurfaceMuted

val BlueSurfaceSelected: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.blueSurfaceSelected

val BlueSurfaceSubtle: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.blueSurfaceSubtle

/**
 * Returns the palette's border color, not a separate light-only value, so it changes with the
 * provided palette.
 */
val BorderLight: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.border

/**
 * Returns the palette's card color, which changes with the provided palette in spite of the
 * name.
 */
val CardWhite: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.card

val NeutralBorder: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.neutralBorder

val NeutralSurface: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.neutralSurface

val NeutralSurfaceMuted: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.neutralSurfaceMuted

val TextMuted: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.textMuted

val TextPrimary: Color
    @Composable @ReadOnlyComposable
    get() = LocalAppNeutralPalette.current.textPrimary

private fun localAppNeutralPaletteDefault(): AppNeutralPalette = DayNeutralPalette

/**
 * Fallback for LocalAppNeutralPalette. It hands back the shared DayNeutralPalette instance
 * rather than a new one, so every fallback read sees the same object.
 */
fun defaultAppNeutralPalette(): AppNeutralPalette = localAppNeutralPaletteDefault()

/**
 * Getters without a composer return fixed values that do not switch between the day and night
 * palettes.
 */
val BrandPrimary = Color(0xFF146CCF)

val BrandStrong = Color(0xFF0F4C9A)

val ProfitRed = Color(0xFFC64F4F)

val PriceGreen = Color(0xFF2B8554)

val WatchlistRiseText = Color(0xFFD83A48)

val WatchlistFallText = Color(0xFF00874B)

/**
 * Shares its value with WatchlistRiseText. They are separate fields, so changing one leaves
 * the other as it is.
 */
val WatchlistRiseSurface = Color(0xFFD83A48)

/**
 * Shares its value with WatchlistFallText. Changing one does not update the other.
 */
val WatchlistFallSurface = Color(0xFF00874B)

val WatchlistBadgeWhite = Color(0xFFFFFFFF)

val AppPageHorizontalPadding = 12.dp

val AppPageVerticalPadding = 6.dp

val AppCompactHeaderHeight = 42.dp

val AppModuleHeaderHeight = 72.dp

/**
 * Alias of AppModuleHeaderHeight, 72. Changing the module height moves the account header too.
 */
val AppAccountHeaderHeight = AppModuleHeaderHeight

val WatchlistRowSpacing = 4.dp

val TagSortRowSpacing = 10.dp

val AppCornerRadius = 8.dp

val AppControlCornerRadius = 10.dp

val AppTechIconCornerRadius = 11.dp

val AppCompactCornerRadius = 5.dp

val AppValueCornerRadius = 6.dp

val AppIndicatorCornerRadius = 2.dp

val AppPillCornerRadius = 100.dp

/**
 * Equals AppCompactHeaderHeight, 42, so controls and compact headers keep the same height.
 */
val AppControlHeight = AppCompactHeaderHeight

/**
 * Public int fields with literal values are compile-time constants, and callers copy them in
 * when compiled. Changing any of these needs those callers rebuilt. The durations rise 120,
 * 180, 260, 650.
 */
const val AppMotionPressMillis = 120

const val AppMotionFastMillis = 180

const val AppMotionNormalMillis = 260

const val AppMotionAttentionMillis = 650

/**
 * Twelve colors kept as "#RRGGBB" text rather than as color values like the fields around it.
 * List order is the palette order.
 */
val WatchlistTagPalette: List<String> = listOf(
    "#146CCF",
    "#07833E",
    "#D83B3B",
    "#F97316",
    "#EAB308",
    "#7C3AED",
    "#4F46E5",
    "#0891B2",
    "#DB2777",
    "#92400E",
    "#6B7280",
    "#0F766E",
)

val WarningAmber = Color(0xFFF59E0B)

/**
 * A compile-time constant like the motion durations. At 1.0f it leaves a color fully opaque
 * when applied as alpha.
 */
const val WatchlistMovementColorAlpha = 1.0f

val BlueBorder = Color(0xFFD8E8FF)

val BlueBorderStrong = Color(0xFFCFE3FF)

val SuccessSurface = Color(0xFFEAF3FF)

val WarningSurface = Color(0xFFFFFBF0)

val WarningBorder = Color(0xFFFFE3A3)

val DisabledTrack = Color(0xFFB7C4D8)

val ChartGrid = Color(0xFFE9EEF5)

val ChartGridStrong = Color(0xFFD2DCE9)

val ChartGridVertical = Color(0xFFF0F4F8)

val ChartRiseRed = Color(0xFFE05A60)

val ChartFallGreen = Color(0xFF20A96B)

val ChartGold = Color(0xFFE1A83A)

val ChartBlue = Color(0xFF4A97C8)

val ChartTeal = Color(0xFF35A895)

val ChartYellow = Color(0xFFD7C33E)

val ChartMagenta = Color(0xFFC75AA8)

/**
 * Fixed order of four colors: BrandPrimary, ChartGold, ChartTeal, BrandStrong. All four are
 * declared above, which source-order initialization requires.
 */
val AppCompareColors: List<Color> = listOf(BrandPrimary, ChartGold, ChartTeal, BrandStrong)

val AppMarketMetaStyle = TextStyle(fontSize = 11.sp, letterSpacing = 0.sp, lineHeight = 15.sp)

val WatchlistStockNameStyle = TextStyle(fontSize = 15.sp, letterSpacing = 0.sp, lineHeight = 20.sp)

/**
 * Takes a fractional size, 9.5. The badge style below uses 8.5.
 */
val WatchlistStockMetaStyle = TextStyle(fontSize = 9.5.sp, letterSpacing = 0.sp, lineHeight = 12.sp)

val WatchlistMarketBadgeStyle = TextStyle(fontSize = 8.5.sp, letterSpacing = 0.sp, lineHeight = 10.sp)

val WatchlistPriceColumnWidth = 68.dp

val WatchlistPercentColumnWidth = 72.dp

val WatchlistInlineTagWidth = 48.dp

val WatchlistColumnGap = 6.dp

/**
 * Reuses TagSortRowSpacing, 10, so both spacings change together.
 */
val WatchlistContentHorizontalPadding = TagSortRowSpacing

/**
 * Built from the day palette's background, text and card. DayNeutralPalette must stay declared
 * above this line, or these reads happen before it is set.
 */
val AppColorScheme: ColorScheme = lightColorScheme(
    primary = BrandPrimary,
    onPrimary = Color.White,
    secondary = BrandStrong,
    tertiary = WarningAmber,
    background = DayNeutralPalette.background,
    onBackground = DayNeutralPalette.textPrimary,
    surface = DayNeutralPalette.card,
    onSurface = DayNeutralPalette.textPrimary,
)

/**
 * All arguments are positional and share one type, so a misplaced entry silently swaps roles.
 * BrandPrimary is passed twice, at the start and again later in the list. The night palette
 * supplies background, text and card.
 */
val AppDarkColorScheme: ColorScheme = darkColorScheme(
    primary = BrandPrimary,
    onPrimary = Color.White,
    secondary = Color(0xFF73B1FF),
    tertiary = WarningAmber,
    background = NightNeutralPalette.background,
    onBackground = NightNeutralPalette.textPrimary,
    surface = NightNeutralPalette.card,
    onSurface = NightNeutralPalette.textPrimary,
    surfaceTint = BrandPrimary,
)

/**
 * Slots keep constructor order, so reordering changes which role gets which style. The first,
 * second, fourth and fifth slots take base styles unchanged. The rest are copies with two
 * sizes replaced, the second always larger, from 30 and 36 down to 11 and 15.
 */
val AppTypography: Typography = Typography().let { base ->
    Typography(
        displayLarge = base.displayLarge,
        displayMedium = base.displayMedium,
        displaySmall = base.displaySmall.copy(fontSize = 30.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 36.sp),
        headlineLarge = base.headlineLarge,
        headlineMedium = base.headlineMedium,
        headlineSmall = base.headlineSmall.copy(fontSize = 24.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 30.sp),
        titleLarge = base.titleLarge.copy(fontSize = 20.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 26.sp),
        titleMedium = base.titleMedium.copy(fontSize = 16.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 22.sp),
        titleSmall = base.titleSmall.copy(fontSize = 14.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 20.sp),
        bodyLarge = base.bodyLarge.copy(fontSize = 16.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 23.sp),
        bodyMedium = base.bodyMedium.copy(fontSize = 14.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 20.sp),
        bodySmall = base.bodySmall.copy(fontSize = 12.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 17.sp),
        labelLarge = base.labelLarge.copy(fontSize = 14.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 20.sp),
        labelMedium = base.labelMedium.copy(fontSize = 12.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 17.sp),
        labelSmall = base.labelSmall.copy(fontSize = 11.sp, fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp, lineHeight = 15.sp),
    )
}

/**
 * Unlike the other styles here, it passes a font argument instead of null.
 */
val AppBrandMarkStyle = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.sp, lineHeight = 30.sp)

val AppChartCaptionStyle = TextStyle(fontSize = 11.sp, letterSpacing = 0.sp, lineHeight = 15.sp)
