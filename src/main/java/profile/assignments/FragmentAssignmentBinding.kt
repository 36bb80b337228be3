/*
 * Hand-written view binding for fragment_assignment. inflate() inflates the layout, and every view
 * is looked up once when the binding is constructed, including the nested empty-state binding. The
 * fields have non-null types, so a layout that lacks any of these ids fails at construction.
 */
package profile.assignments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of fragment_assignment, with its included empty state. */
class FragmentAssignmentBinding private constructor(private val rootView: View) : ViewBinding {
    val swipeRefresh: SwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh)
    val assignmentsRecycler: RecyclerView = rootView.findViewById(R.id.assignments_recycler)
    /**
     * This wraps the included empty_state view; its image and text are looked up inside that view
     * only, not across the whole root.
     */
    val emptyState = EmptyStateBinding(rootView.findViewById(R.id.empty_state))

    override fun getRoot(): View = rootView

    class EmptyStateBinding(private val rootView: View) : ViewBinding {
        val emptyImage: ImageView = rootView.findViewById(R.id.empty_image)
        val emptyText: TextView = rootView.findViewById(R.id.empty_text)

        override fun getRoot(): View = rootView
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentAssignmentBinding(inflater.inflate(R.layout.fragment_assignment, parent, attachToParent))
    }
}
