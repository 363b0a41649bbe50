/*
 * Wraps the battery card content in a CardBlock so that it becomes one lazy-list item, passing the
 * same context and shared flag straight through.
 */
package com.quanolin.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class BatteryCardItem(private val context: Context, private val backgroundProtected: MutableState<Boolean>) {
   @Composable
   fun invoke(scope: LazyItemScope) {
      CardBlock {
         BatteryCardContent(context, backgroundProtected).invoke(this)
      }
   }
}
