/*
 * Three font size choices, each pairing a display label with a scale factor; getEntries returns
 * one list built once from values().
 */
package com.quanolin.app;

import org.jetbrains.annotations.NotNull;
import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AppFontSize {
  Small("小", 0.9f),
  Standard("标准", 1.0f),
  Large("大", 1.15f);

  private final String label;
  private final float multiplier;

  AppFontSize(String label, float multiplier) {
    this.label = label;
    this.multiplier = multiplier;
  }

  @NotNull
  public final String getLabel() {
    return label;
  }

  /**
   * Factors run from 0.9 for Small to 1.15 for Large, with Standard at exactly 1.0.
   */
  public final float getMultiplier() {
    return multiplier;
  }

  @NotNull
  public static EnumEntries<AppFontSize> getEntries() {
    return $ENTRIES;
  }

  private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
