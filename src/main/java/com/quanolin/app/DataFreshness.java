/*
 * Five freshness states, Loading through Unavailable; getEntries returns a list built once from
 * values(), keeping declaration order.
 */
package com.quanolin.app;

import org.jetbrains.annotations.NotNull;
import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum DataFreshness {
  Loading,
  Fresh,
  Delayed,
  Stale,
  Unavailable;

  @NotNull
  public static EnumEntries<DataFreshness> getEntries() {
    return $ENTRIES;
  }

  private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
