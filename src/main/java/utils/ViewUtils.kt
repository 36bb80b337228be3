/*
 * Static wrappers callable from Java: nested scrolling through ViewCompat, visibility through view
 * extensions, and a null-to-zero helper.
 */
package utils

import android.view.View
import androidx.core.view.ViewCompat
import extensions.hide
import extensions.show
import extensions.toVisibility

object ViewUtils {

    @JvmStatic
    fun setNestedScrollingEnabled(view: View, enabled: Boolean) {
        ViewCompat.setNestedScrollingEnabled(view, enabled)
    }

    /** Sets the view's nested-scrolling state: a disabled view scrolls with its parent. */
    @JvmStatic
    fun setEnabledState(view: View, enabled: Boolean) = setNestedScrollingEnabled(view, enabled)

    @JvmStatic
    fun hide(view: View) = view.hide()

    @JvmStatic
    fun show(view: View) = view.show()

    /**
     * Maps the flag through the extension to a View visibility constant.
     */
    @JvmStatic
    fun toVisibility(visible: Boolean): Int = visible.toVisibility()

    /**
     * Null becomes 0; any other value is returned unchanged.
     */
    @JvmStatic
    fun orZero(value: Int?): Int = value ?: 0
}
