/*
 * A hand-written view binding. inflate inflates fragment_paid_fees and casts its root, and the
 * constructor then looks up each child view by id once. Callers reach the views through these
 * fields.
 */
package w7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R
import databinding.LayoutSearchBinding

/** View binding of fragment_paid_fees. */
class PaidFeesBinding(private val rootView: SwipeRefreshLayout) : ViewBinding {
    /**
     * The same view as getRoot, exposed under its own name.
     */
    @JvmField val swipeRefreshLayout = rootView
    /**
     * The included search layout gets its own binding, built from the included view.
     */
    @JvmField val searchLayout = LayoutSearchBinding(rootView.findViewById(R.id.search_layout))
    /**
     * Every lookup is typed non-null, so a layout missing any of these ids fails while the binding
     * is being built.
     */
    @JvmField val filterText: TextView = rootView.findViewById(R.id.tv_filter)
    @JvmField val scrollView: NestedScrollView = rootView.findViewById(R.id.scroll_view)
    @JvmField val contentLayout: LinearLayout = rootView.findViewById(R.id.ll_content)
    @JvmField val totalAmountText: TextView = rootView.findViewById(R.id.tv_total_amount)
    @JvmField val cashAmountText: TextView = rootView.findViewById(R.id.tv_cash_amount)
    @JvmField val cardAmountText: TextView = rootView.findViewById(R.id.tv_card_amount)
    @JvmField val recyclerView: RecyclerView = rootView.findViewById(R.id.rv_paid)
    @JvmField val emptyLayout: TextView = rootView.findViewById(R.id.tv_empty)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The cast throws ClassCastException when the layout's root is not a SwipeRefreshLayout.
         * attachToParent goes straight to the inflater.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            PaidFeesBinding(inflater.inflate(R.layout.fragment_paid_fees, parent, attachToParent) as SwipeRefreshLayout)
    }
}
