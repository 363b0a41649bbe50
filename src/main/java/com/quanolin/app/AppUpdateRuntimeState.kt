package com.quanolin.app

import android.app.Activity
import java.lang.ref.WeakReference

object AppUpdateRuntimeState {
    /**
     * Volatile because the download receiver's worker thread reads this state.
     */
    @Volatile
    private var activityReference: WeakReference<Activity>? = null

    @Volatile
    var isAppForeground: Boolean = false

    fun foreground(activity: Activity) {
        isAppForeground = true
        activityReference = WeakReference(activity)
    }

    fun background(activity: Activity) {
        // Clears the reference and the flag only if it is still this activity, so a newer
        // foreground activity stays registered and in the foreground.
        if (activityReference?.get() === activity) {
            activityReference = null
            isAppForeground = false
        }
    }

    fun foregroundActivity(): Activity? = activityReference?.get()
}
