package com.quanolin.app;

import i0.a0_2;
import i0.i2_2;

import java.util.List;

import l0.l_2;

import l2.r;

/**
 * Design tokens for the app. Static fields initialize in source order, and most values here are
 * computed when the class loads rather than being literals. Any field built from another field
 * must therefore stay below it.
 */
public final class DesignSystemKt {

    /**
     * Day values for AppNeutralPalette, in constructor order. The leading flag is false here and
     * true in the night palette.
     */
    private static final AppNeutralPalette DayNeutralPalette = new AppNeutralPalette(false, e1.l0_2.d(4294375675L), e1.u_2.c, e1.l0_2.d(4279310375L), e1.l0_2.d(4285231744L), e1.l0_2.d(4293257195L), e1.l0_2.d(4293587967L), e1.l0_2.d(4294244607L), e1.l0_2.d(4294507519L), e1.l0_2.d(4293325311L), e1.l0_2.d(4294507260L), e1.l0_2.d(4294178554L), e1.l0_2.d(4292666348L), null);

    /**
     * Night counterpart of the day palette, with the same argument order. AppDarkColorScheme reads
     * its background, text and card colors.
     */
    private static final AppNeutralPalette NightNeutralPalette = new AppNeutralPalette(true, e1.l0_2.d(4278783251L), e1.l0_2.d(4279376163L), e1.l0_2.d(4294178812L), e1.l0_2.d(4288588732L), e1.l0_2.d(4280758849L), e1.l0_2.d(4279446083L), e1.l0_2.d(4279246123L), e1.l0_2.d(4279113506L), e1.l0_2.d(4279711058L), e1.l0_2.d(4279310627L), e1.l0_2.d(4279574315L), e1.l0_2.d(4281022279L), null);

    // Composition local whose default value is the day palette.
    private static final l0.r1_2 LocalAppNeutralPalette = new l0.u2_2(DesignSystemKt::defaultAppNeutralPalette);

    /**
     * Reads LocalAppNeutralPalette through the given composer, so the result follows whichever
     * palette the nearest provider supplies. With no provider it is the day value. The changed
     * argument is never read. Every getter here that takes a composer works the same way.
     */
    public static final long getAppBackground(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getBackground();
    }

    /**
     * Getters without a composer return fixed values that do not switch between the day and night
     * palettes.
     */
    public static final float getAppAccountHeaderHeight() {
        return AppAccountHeaderHeight;
    }

    public static final h2.m0_2 getAppBrandMarkStyle() {
        return AppBrandMarkStyle;
    }

    public static final h2.m0_2 getAppChartCaptionStyle() {
        return AppChartCaptionStyle;
    }

    public static final i0.y_2 getAppColorScheme() {
        return AppColorScheme;
    }

    public static final float getAppCompactCornerRadius() {
        return AppCompactCornerRadius;
    }

    public static final float getAppCompactHeaderHeight() {
        return AppCompactHeaderHeight;
    }

    public static final List<e1.u_2> getAppCompareColors() {
        return AppCompareColors;
    }

    public static final float getAppControlCornerRadius() {
        return AppControlCornerRadius;
    }

    public static final float getAppControlHeight() {
        return AppControlHeight;
    }

    public static final float getAppCornerRadius() {
        return AppCornerRadius;
    }

    public static final i0.y_2 getAppDarkColorScheme() {
        return AppDarkColorScheme;
    }

    public static final float getAppIndicatorCornerRadius() {
        return AppIndicatorCornerRadius;
    }

    public static final h2.m0_2 getAppMarketMetaStyle() {
        return AppMarketMetaStyle;
    }

    public static final float getAppModuleHeaderHeight() {
        return AppModuleHeaderHeight;
    }

    public static final float getAppPageHorizontalPadding() {
        return AppPageHorizontalPadding;
    }

    public static final float getAppPageVerticalPadding() {
        return AppPageVerticalPadding;
    }

    public static final float getAppPillCornerRadius() {
        return AppPillCornerRadius;
    }

    public static final float getAppTechIconCornerRadius() {
        return AppTechIconCornerRadius;
    }

    public static final i2_2 getAppTypography() {
        return AppTypography;
    }

    public static final float getAppValueCornerRadius() {
        return AppValueCornerRadius;
    }

    public static final long getBlueBorder() {
        return BlueBorder;
    }

    public static final long getBlueBorderStrong() {
        return BlueBorderStrong;
    }

    public static final long getBlueSurface(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getBlueSurface();
    }

    public static final long getBlueSurfaceMuted(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getBlueSurfaceMuted();
    }

    public static final long getBlueSurfaceSelected(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getBlueSurfaceSelected();
    }

    public static final long getBlueSurfaceSubtle(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getBlueSurfaceSubtle();
    }

    /**
     * Returns the palette's border color, not a separate light-only value, so it changes with the
     * provided palette.
     */
    public static final long getBorderLight(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getBorder();
    }

    public static final long getBrandPrimary() {
        return BrandPrimary;
    }

    public static final long getBrandStrong() {
        return BrandStrong;
    }

    /**
     * Returns the palette's card color, which changes with the provided palette in spite of the
     * name.
     */
    public static final long getCardWhite(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getCard();
    }

    public static final long getChartBlue() {
        return ChartBlue;
    }

    public static final long getChartFallGreen() {
        return ChartFallGreen;
    }

    public static final long getChartGold() {
        return ChartGold;
    }

    public static final long getChartGrid() {
        return ChartGrid;
    }

    public static final long getChartGridStrong() {
        return ChartGridStrong;
    }

    public static final long getChartGridVertical() {
        return ChartGridVertical;
    }

    public static final long getChartMagenta() {
        return ChartMagenta;
    }

    public static final long getChartRiseRed() {
        return ChartRiseRed;
    }

    public static final long getChartTeal() {
        return ChartTeal;
    }

    public static final long getChartYellow() {
        return ChartYellow;
    }

    public static final AppNeutralPalette getDayNeutralPalette() {
        return DayNeutralPalette;
    }

    public static final long getDisabledTrack() {
        return DisabledTrack;
    }

    /**
     * Providing a palette through this local switches every composer-taking getter in that
     * subtree.
     */
    public static final l0.r1_2 getLocalAppNeutralPalette() {
        return LocalAppNeutralPalette;
    }

    public static final long getNeutralBorder(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getNeutralBorder();
    }

    public static final long getNeutralSurface(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getNeutralSurface();
    }

    public static final long getNeutralSurfaceMuted(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getNeutralSurfaceMuted();
    }

    public static final AppNeutralPalette getNightNeutralPalette() {
        return NightNeutralPalette;
    }

    public static final long getPriceGreen() {
        return PriceGreen;
    }

    public static final long getProfitRed() {
        return ProfitRed;
    }

    public static final long getSuccessSurface() {
        return SuccessSurface;
    }

    public static final float getTagSortRowSpacing() {
        return TagSortRowSpacing;
    }

    public static final long getTextMuted(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getTextMuted();
    }

    public static final long getTextPrimary(l_2 composer, int changed) {
        l0.r1_2 palette = LocalAppNeutralPalette;
        return ((AppNeutralPalette) ((l0.p_2) composer).l(palette)).getTextPrimary();
    }

    public static final long getWarningAmber() {
        return WarningAmber;
    }

    public static final long getWarningBorder() {
        return WarningBorder;
    }

    public static final long getWarningSurface() {
        return WarningSurface;
    }

    public static final long getWatchlistBadgeWhite() {
        return WatchlistBadgeWhite;
    }

    public static final float getWatchlistColumnGap() {
        return WatchlistColumnGap;
    }

    public static final float getWatchlistContentHorizontalPadding() {
        return WatchlistContentHorizontalPadding;
    }

    public static final long getWatchlistFallSurface() {
        return WatchlistFallSurface;
    }

    public static final long getWatchlistFallText() {
        return WatchlistFallText;
    }

    public static final float getWatchlistInlineTagWidth() {
        return WatchlistInlineTagWidth;
    }

    public static final h2.m0_2 getWatchlistMarketBadgeStyle() {
        return WatchlistMarketBadgeStyle;
    }

    public static final float getWatchlistPercentColumnWidth() {
        return WatchlistPercentColumnWidth;
    }

    public static final float getWatchlistPriceColumnWidth() {
        return WatchlistPriceColumnWidth;
    }

    public static final long getWatchlistRiseSurface() {
        return WatchlistRiseSurface;
    }

    public static final long getWatchlistRiseText() {
        return WatchlistRiseText;
    }

    public static final float getWatchlistRowSpacing() {
        return WatchlistRowSpacing;
    }

    public static final h2.m0_2 getWatchlistStockMetaStyle() {
        return WatchlistStockMetaStyle;
    }

    public static final h2.m0_2 getWatchlistStockNameStyle() {
        return WatchlistStockNameStyle;
    }

    public static final List<String> getWatchlistTagPalette() {
        return WatchlistTagPalette;
    }

    private static final AppNeutralPalette localAppNeutralPaletteDefault() {
        return DayNeutralPalette;
    }

    /**
     * Fallback for LocalAppNeutralPalette. It hands back the shared DayNeutralPalette instance
     * rather than a new one, so every fallback read sees the same object.
     */
    public static AppNeutralPalette defaultAppNeutralPalette() {
        return localAppNeutralPaletteDefault();
    }

    private static final long BrandPrimary = e1.l0_2.d(4279528655L);

    private static final long BrandStrong = e1.l0_2.d(4279192730L);

    private static final long ProfitRed = e1.l0_2.d(4291186511L);

    private static final long PriceGreen = e1.l0_2.d(4281042260L);

    private static final long WatchlistRiseText = e1.l0_2.d(4292360776L);

    private static final long WatchlistFallText = e1.l0_2.d(4278224715L);

    /**
     * Shares its value with WatchlistRiseText. They are separate fields, so changing one leaves
     * the other as it is.
     */
    private static final long WatchlistRiseSurface = e1.l0_2.d(4292360776L);

    /**
     * Shares its value with WatchlistFallText. Changing one does not update the other.
     */
    private static final long WatchlistFallSurface = e1.l0_2.d(4278224715L);

    private static final long WatchlistBadgeWhite = e1.l0_2.d(4294967295L);

    private static final float AppPageHorizontalPadding = 12;

    private static final float AppPageVerticalPadding = 6;

    private static final float AppCompactHeaderHeight = 42;

    private static final float AppModuleHeaderHeight = 72;

    /**
     * Alias of AppModuleHeaderHeight, 72. Changing the module height moves the account header too.
     */
    private static final float AppAccountHeaderHeight = AppModuleHeaderHeight;

    private static final float WatchlistRowSpacing = 4;

    private static final float TagSortRowSpacing = 10;

    private static final float AppCornerRadius = 8;

    private static final float AppControlCornerRadius = 10;

    private static final float AppTechIconCornerRadius = 11;

    private static final float AppCompactCornerRadius = 5;

    private static final float AppValueCornerRadius = 6;

    private static final float AppIndicatorCornerRadius = 2;

    private static final float AppPillCornerRadius = 100;

    /**
     * Equals AppCompactHeaderHeight, 42, so controls and compact headers keep the same height.
     */
    private static final float AppControlHeight = AppCompactHeaderHeight;

    /**
     * Public int fields with literal values are compile-time constants, and callers copy them in
     * when compiled. Changing any of these needs those callers rebuilt. The durations rise 120,
     * 180, 260, 650.
     */
    public static final int AppMotionPressMillis = 120;

    public static final int AppMotionFastMillis = 180;

    public static final int AppMotionNormalMillis = 260;

    public static final int AppMotionAttentionMillis = 650;

    /**
     * Twelve colors kept as "#RRGGBB" text rather than as color values like the fields around it.
     * List order is the palette order.
     */
    private static final List<String> WatchlistTagPalette = r4.n_2.T(new String[]{"#146CCF", "#07833E", "#D83B3B", "#F97316", "#EAB308", "#7C3AED", "#4F46E5", "#0891B2", "#DB2777", "#92400E", "#6B7280", "#0F766E"});

    private static final long WarningAmber = e1.l0_2.d(4294286859L);

    /**
     * A compile-time constant like the motion durations. At 1.0f it leaves a color fully opaque
     * when applied as alpha.
     */
    public static final float WatchlistMovementColorAlpha = 1.0f;

    private static final long BlueBorder = e1.l0_2.d(4292405503L);

    private static final long BlueBorderStrong = e1.l0_2.d(4291814399L);

    private static final long SuccessSurface = e1.l0_2.d(4293587967L);

    private static final long WarningSurface = e1.l0_2.d(4294966256L);

    private static final long WarningBorder = e1.l0_2.d(4294960035L);

    private static final long DisabledTrack = e1.l0_2.d(4290233560L);

    private static final long ChartGrid = e1.l0_2.d(4293521141L);

    private static final long ChartGridStrong = e1.l0_2.d(4292009193L);

    private static final long ChartGridVertical = e1.l0_2.d(4293981432L);

    private static final long ChartRiseRed = e1.l0_2.d(4292893280L);

    private static final long ChartFallGreen = e1.l0_2.d(4280330603L);

    private static final long ChartGold = e1.l0_2.d(4292978746L);

    private static final long ChartBlue = e1.l0_2.d(4283078600L);

    private static final long ChartTeal = e1.l0_2.d(4281706645L);

    private static final long ChartYellow = e1.l0_2.d(4292330302L);

    private static final long ChartMagenta = e1.l0_2.d(4291254952L);

    /**
     * Fixed order of four colors: BrandPrimary, ChartGold, ChartTeal, BrandStrong. All four are
     * declared above, which source-order initialization requires.
     */
    private static final List<e1.u_2> AppCompareColors = r4.n_2.T(new e1.u_2[]{new e1.u_2(BrandPrimary), new e1.u_2(ChartGold), new e1.u_2(ChartTeal), new e1.u_2(BrandStrong)});

    private static final h2.m0_2 AppMarketMetaStyle = new h2.m0_2(0L, t2.t_2.l(11), null, t2.t_2.l(0), 0, t2.t_2.l(15), 16645949);

    private static final h2.m0_2 WatchlistStockNameStyle = new h2.m0_2(0L, t2.t_2.l(15), null, t2.t_2.l(0), 0, t2.t_2.l(20), 16646013);

    /**
     * Takes a fractional size, 9.5. The badge style below uses 8.5.
     */
    private static final h2.m0_2 WatchlistStockMetaStyle = new h2.m0_2(0L, t2.t_2.k(9.5), null, t2.t_2.l(0), 0, t2.t_2.l(12), 16645949);

    private static final h2.m0_2 WatchlistMarketBadgeStyle = new h2.m0_2(0L, t2.t_2.k(8.5), null, t2.t_2.l(0), 0, t2.t_2.l(10), 16646013);

    private static final float WatchlistPriceColumnWidth = 68;

    private static final float WatchlistPercentColumnWidth = 72;

    private static final float WatchlistInlineTagWidth = 48;

    private static final float WatchlistColumnGap = 6;

    /**
     * Reuses TagSortRowSpacing, 10, so both spacings change together.
     */
    private static final float WatchlistContentHorizontalPadding = TagSortRowSpacing;

    /**
     * Built from the day palette's background, text and card. DayNeutralPalette must stay declared
     * above this line, or these reads happen before it is set.
     */
    private static final i0.y_2 AppColorScheme = a0_2.e(BrandPrimary, e1.u_2.c, BrandStrong, WarningAmber, DayNeutralPalette.getBackground(), DayNeutralPalette.getTextPrimary(), DayNeutralPalette.getCard(), DayNeutralPalette.getTextPrimary(), -123428);

    /**
     * All arguments are positional and share one type, so a misplaced entry silently swaps roles.
     * BrandPrimary is passed twice, at the start and again later in the list. The night palette
     * supplies background, text and card.
     */
    private static final i0.y_2 AppDarkColorScheme = new i0.y_2(BrandPrimary, e1.u_2.c, k0.a_2.p, k0.a_2.h, k0.a_2.d, e1.l0_2.d(4285772287L), k0.a_2.i, k0.a_2.r, k0.a_2.j, WarningAmber, k0.a_2.l, k0.a_2.A, k0.a_2.m, NightNeutralPalette.getBackground(), NightNeutralPalette.getTextPrimary(), NightNeutralPalette.getCard(), NightNeutralPalette.getTextPrimary(), k0.a_2.z, k0.a_2.k, BrandPrimary, k0.a_2.e, k0.a_2.c, k0.a_2.a, k0.a_2.f, k0.a_2.b, k0.a_2.g, k0.a_2.n, k0.a_2.o, k0.a_2.q, k0.a_2.s, k0.a_2.y, k0.a_2.t, k0.a_2.u, k0.a_2.v, k0.a_2.w, k0.a_2.x);

    /**
     * Slots keep constructor order, so reordering changes which role gets which style. The first,
     * second, fourth and fifth slots take base styles unchanged. The rest are copies with two
     * sizes replaced, the second always larger, from 30 and 36 down to 11 and 15.
     */
    private static final i2_2 AppTypography = new i2_2(
            k0.q_2.d,
            k0.q_2.e,
            h2.m0_2.a(k0.q_2.f, 0L, t2.t_2.l(30), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(36), null, 16645917),
            k0.q_2.g,
            k0.q_2.h,
            h2.m0_2.a(k0.q_2.i, 0L, t2.t_2.l(24), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(30), null, 16645917),
            h2.m0_2.a(k0.q_2.m, 0L, t2.t_2.l(20), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(26), null, 16645917),
            h2.m0_2.a(k0.q_2.n, 0L, t2.t_2.l(16), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(22), null, 16645917),
            h2.m0_2.a(k0.q_2.o, 0L, t2.t_2.l(14), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(20), null, 16645917),
            h2.m0_2.a(k0.q_2.a, 0L, t2.t_2.l(16), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(23), null, 16645917),
            h2.m0_2.a(k0.q_2.b, 0L, t2.t_2.l(14), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(20), null, 16645917),
            h2.m0_2.a(k0.q_2.c, 0L, t2.t_2.l(12), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(17), null, 16645917),
            h2.m0_2.a(k0.q_2.j, 0L, t2.t_2.l(14), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(20), null, 16645917),
            h2.m0_2.a(k0.q_2.k, 0L, t2.t_2.l(12), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(17), null, 16645917),
            h2.m0_2.a(k0.q_2.l, 0L, t2.t_2.l(11), null, r.b, t2.t_2.l(0), 0, t2.t_2.l(15), null, 16645917));

    /**
     * Unlike the other styles here, it passes a font argument instead of null.
     */
    private static final h2.m0_2 AppBrandMarkStyle = new h2.m0_2(0L, t2.t_2.l(26), l2.k_2.f, t2.t_2.l(0), 0, t2.t_2.l(30), 16645977);

    private static final h2.m0_2 AppChartCaptionStyle = new h2.m0_2(0L, t2.t_2.l(11), null, t2.t_2.l(0), 0, t2.t_2.l(15), 16645981);
}
