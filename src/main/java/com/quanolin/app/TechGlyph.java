package com.quanolin.app;

/**
 * The glyph order here is the order of values() and $ENTRIES, so inserting changes later ordinals.
 */
public enum TechGlyph {
    Search, Filter, Tag, Compare, Manage, Account,
    Settings, About, Back, Forward, Clear, Alert,
    MoveUp, MoveDown, Delete,
    ThemeLight, ThemeDark, FontSmall, FontStandard, FontLarge;

    private static final x4.a_2 $ENTRIES = t2.p_2.d(values());

    public static x4.a_2 getEntries() {
        return $ENTRIES;
    }
}
