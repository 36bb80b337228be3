package tracking

import android.os.SystemClock

/** Measures how long a screen stays in front: from each resume to the next pause, reported to [callback]. */
class ScreenTimeTracker(private val callback: Callback) {

    interface Callback {
        fun onScreenTime(millis: Long)
    }

    private var resumedAt = 0L

    fun resume() {
        resumedAt = SystemClock.elapsedRealtime()
    }

    /**
     * Uses elapsedRealtime, so wall-clock changes and deep sleep don't skew the span.
     */
    fun pause() = callback.onScreenTime(SystemClock.elapsedRealtime() - resumedAt)
}
