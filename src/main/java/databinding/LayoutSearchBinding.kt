package databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of layout_search: a title that gives way to a search field. */
class LayoutSearchBinding(private val rootView: View) : ViewBinding {
    val titleView: TextView = rootView.findViewById(R.id.title_view)
    val searchView: SearchView = rootView.findViewById(R.id.search_view)

    override fun getRoot(): View = rootView
}
