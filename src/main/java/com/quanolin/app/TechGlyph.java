/*
 * Twenty glyphs for actions, navigation, alerts and theme and font choices; getEntries returns one
 * list cached from values() at class load.
 */
package com.quanolin.app;

public enum TechGlyph {
    Search, Filter, Tag, Compare, Manage, Account,
    Settings, About, Back, Forward, Clear, Alert,
    MoveUp, MoveDown, Delete,
    ThemeLight, ThemeDark, FontSmall, FontStandard, FontLarge;

    private static final kotlin.enums.EnumEntries<TechGlyph> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<TechGlyph> getEntries() {
        return $ENTRIES;
    }
}
