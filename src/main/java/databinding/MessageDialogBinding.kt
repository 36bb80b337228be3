/*
 * Holds the root of message_dialog and its two text views, a main message and a detail line, found
 * once at construction. inflate passes parent and attachToParent straight to the inflater.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of message_dialog: a message and its detail. */
class MessageDialogBinding private constructor(private val rootView: View) : ViewBinding {
    val tvDialogMessage: TextView = rootView.findViewById(R.id.tvDialogMessage)
    val tvDetailMessage: TextView = rootView.findViewById(R.id.tvDetailMessage)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            MessageDialogBinding(inflater.inflate(R.layout.message_dialog, parent, attachToParent))
    }
}
