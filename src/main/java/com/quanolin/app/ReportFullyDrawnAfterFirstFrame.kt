package com.quanolin.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.withFrameNanos

// Waits for the first composed frame, then tells the activity it is fully drawn.
internal suspend fun reportFullyDrawnAfterFirstFrame(context: Context) {

    // This suspends until the next frame is produced, so the report follows a real draw.
    withFrameNanos { }

    (context as? ComponentActivity)?.reportFullyDrawn()

}
