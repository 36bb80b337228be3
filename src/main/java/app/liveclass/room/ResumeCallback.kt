package app.liveclass.room

import analytics.Analytics
import androidx.fragment.app.Fragment
import tracking.ScreenTimeTracker

/** Reports each stretch of time the settings screen was in front as an analytics event. */
class ResumeCallback(private val fragment: Fragment) : ScreenTimeTracker.Callback {
    /**
     * Integer division drops the remainder: 2999 ms reports 2 seconds. requireContext throws if
     * the fragment is detached.
     */
    override fun onScreenTime(millis: Long) =
        Analytics.trackEvent("live_class_settings_time", hashMapOf<String, Any>("seconds" to millis / 1000), fragment.requireContext())
}
