/*
 * Static helpers callable from Java: exception logging, an OK dialog and drawable lookup.
 */
package utils

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat

object Logger2 {

    @JvmStatic
    fun logException(e: Throwable) {
        // Logs at error level under the tag "Logger2" with the stack trace; a null message is
        // passed through.
        Log.e("Logger2", e.message, e)
    }

    /** Shows the message in a dialog with an OK button. */
    @JvmStatic
    fun showDialog(context: Context, message: String) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * A null context gives null instead of throwing.
     */
    @JvmStatic
    fun getDrawable(drawableRes: Int, context: Context?): Drawable? =
        context?.let { ContextCompat.getDrawable(it, drawableRes) }
}
