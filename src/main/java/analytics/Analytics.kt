package analytics

import android.content.Context
import android.util.Log

/** Analytics events go to no service: each one is written to the log. */
object Analytics {

    fun logEvent(event: String, properties: Map<String, Any>, context: Context) {
        // The map is written with its toString form.
        Log.d("Analytics", "$event $properties")
    }

    /**
     * The same as logEvent.
     */
    fun trackEvent(event: String, properties: Map<String, Any>, context: Context) =
        logEvent(event, properties, context)
}
