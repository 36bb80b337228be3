/*
 * Writes debug messages to the platform log under the given tag.
 */
package app.logging

import android.util.Log

object Logger {

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
