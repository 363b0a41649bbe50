/*
 * Renders the section header for one group of records, labelled with the group name and the record
 * count plus a unit suffix.
 */
package com.quanolin.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class GroupTitleItem(private val group: String, private val groupRecords: List<AppNotificationRecord>) {
   @Composable
   fun invoke(scope: LazyItemScope) {
      SectionTitle(group, groupRecords.size.toString() + "\u6761")
   }
}
