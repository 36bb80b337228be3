package utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide

object ImageUtils {

    /** Loads the image at [url] into [view], showing [placeholder] while loading and on failure. */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, placeholder: Drawable?) {
        // Glide.with(view) ties the request to the lifecycle of the view's host.
        Glide.with(view).load(url).placeholder(placeholder).into(view)
    }
}
