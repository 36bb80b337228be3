/*
 * Holds the root of fragment_contact_picker and its views, found once at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of fragment_contact_picker. */
class FragmentContactPickerBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * The included search layout gets its own binding over the view with id search_layout.
     */
    val searchLayout = LayoutSearchBinding(rootView.findViewById(R.id.search_layout))
    /**
     * The progress layout has no binding class, so this wrapper looks the view up again on each
     * getRoot call.
     */
    val progressLayout = object : ViewBinding {
        override fun getRoot(): View = rootView.findViewById(R.id.progress_layout)
    }
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    val emptyView: TextView = rootView.findViewById(R.id.empty_view)
    val submitButton: Button = rootView.findViewById(R.id.submit_button)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentContactPickerBinding(inflater.inflate(R.layout.fragment_contact_picker, parent, attachToParent))
    }
}
