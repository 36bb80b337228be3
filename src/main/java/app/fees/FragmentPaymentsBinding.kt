/*
 * Finds fragment_payments' views once, when the binding is built. The included empty layout is
 * wrapped in its own holder class, so its title, subtitle and add-record button are reached
 * through emptyLayout.
 */
package app.fees

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of fragment_payments, with its included layout_payments_empty. */
class FragmentPaymentsBinding private constructor(private val rootView: View) : ViewBinding {
    val swipeRefresh: SwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh)
    val rvPayments: RecyclerView = rootView.findViewById(R.id.rv_payments)
    val emptyLayout = EmptyLayout(rootView.findViewById(R.id.empty_layout))

    override fun getRoot(): View = rootView

    class EmptyLayout(val root: View) {
        val tvTitle: TextView = root.findViewById(R.id.tv_title)
        val tvSubtitle: TextView = root.findViewById(R.id.tv_subtitle)
        val btnAddRecord: Button = root.findViewById(R.id.btn_add_record)
    }

    companion object {
        /**
         * Inflates the layout, attaching it to parent only when asked, and binds the new root.
         * Every id looked up must exist in that layout.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentPaymentsBinding(inflater.inflate(R.layout.fragment_payments, parent, attachToParent))
    }
}
