package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds, for work that comes back from other threads. */
fun idleUntil(condition: () -> Boolean) {
    // Allows up to 500 rounds with 10 ms sleeps, about 5 s, before failing.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in time")
}
