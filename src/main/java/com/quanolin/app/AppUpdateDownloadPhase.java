package com.quanolin.app;

import org.jetbrains.annotations.NotNull;
import t2.EnumEntriesSupport;
import x4.EnumEntries;

/**
 * getEntries lists phases in declaration order, so reordering constants also changes their
 * ordinals.
 */
public enum AppUpdateDownloadPhase {
  Idle,
  Pending,
  Running,
  Paused,
  Successful,
  Failed;

  @NotNull
  public static EnumEntries<AppUpdateDownloadPhase> getEntries() {
    return $ENTRIES;
  }

  private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesSupport.enumEntries(values());
}
