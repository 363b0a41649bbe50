/*
 * Lists six update download phases, Idle to Failed, in declaration order; getEntries returns a
 * shared list built once from values().
 */
package com.quanolin.app;

import org.jetbrains.annotations.NotNull;
import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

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

  private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
