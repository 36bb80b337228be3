package databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of layout_search: a title that gives way to a search field. */
class LayoutSearchBinding(private val rootView: View) : ViewBinding {
    val titleView: TextView = rootView.findViewById(R.id.title_view)
    /**
     * Kept as a field so Java callers read it directly.
     */
    @JvmField val searchView: SearchView = rootView.findViewById(R.id.search_view)

    /** The title and the row under the names the paid fees screen uses: the search's hint and its container. */
    @JvmField val searchHint: TextView = titleView
    /**
     * This is the whole layout, so hiding it also hides the title and the search field.
     */
    @JvmField val searchContainer: View = rootView

    override fun getRoot(): View = rootView
}
