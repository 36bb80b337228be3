package md

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** A small menu from [layoutRes] shown below [anchor]: a tap on one of its items reports the item's id and closes it. */
class PopupMenuHelper(layoutRes: Int, private val anchor: View, private val listener: Listener) {

    interface Listener {
        fun onMenuItemClick(id: Int)
        fun onDismiss()
    }

    /**
     * Inflated with no parent, so the layout root's own layout_ attributes are not applied; the
     * window sizes itself to wrap its content.
     */
    private val content = LayoutInflater.from(anchor.context).inflate(layoutRes, null) as ViewGroup
    /**
     * Focusable, so the menu takes key input and a touch outside closes it; every way it closes
     * reaches onDismiss.
     */
    private val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
        setOnDismissListener { listener.onDismiss() }
    }

    init {
        // Only the root's direct children become items; a view nested deeper gets no tap handling.
        for (i in 0 until content.childCount) content.getChildAt(i).setOnClickListener {
            // Closing first means the listener hears onDismiss as well as the click.
            dismiss()
            listener.onMenuItemClick(it.id)
        }
    }

    fun <T : View> findViewById(id: Int): T? = content.findViewById(id)

    fun show() = popup.showAsDropDown(anchor)

    fun dismiss() = popup.dismiss()
}
