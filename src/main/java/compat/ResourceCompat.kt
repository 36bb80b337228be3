package compat

import android.content.Context
import androidx.core.content.ContextCompat

object ResourceCompat {
    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
