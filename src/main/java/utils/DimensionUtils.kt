/*
 * Converts dp to whole pixels, rounded: 10dp at density 2.75 gives 28.
 */
package utils

import android.content.res.Resources
import kotlin.math.roundToInt

object DimensionUtils {
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
