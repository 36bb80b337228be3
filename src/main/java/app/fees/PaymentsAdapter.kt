/*
 * Flattens the payments tab into one list of rows: an optional summary, then, for each kind with
 * instalments, a section header followed by those instalments. setData rebuilds the rows, and each
 * row's class picks its layout. Binding fills in the summary amounts, the header titles with
 * counts and the instalment rows. Taps reach the two listeners and do nothing while a listener is
 * unset.
 */
package app.fees

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel.Data.ResponseData.Summary
import co.jones.fkuzu.R
import fees.paid.TransactionAdapter
import utils.CurrencyFormatter

/**
 * The payments tab's list: the summary, then the due, upcoming and paid instalments, each kind
 * under a header that opens its listing.
 */
class PaymentsAdapter : RecyclerView.Adapter<PaymentsAdapter.Holder>() {

    interface OnTransactionClickListener {
        fun onTransactionClick(feeTransaction: FeeTransaction)
    }

    interface OnInstalmentsClickListener {
        /** [instalments]: the kind listed, "due", "upcoming" or "paid". */
        fun onInstalmentsClick(transactionCount: Int, title: String, instalments: String)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * title is a string resource, kind is the word passed on to the listener, and count is the
     * number of instalments under the header.
     */
    private class Section(val title: Int, val kind: String, val count: Int)

    /** The summary, then each kind that has instalments: its [Section] and its instalments. */
    private val rows = ArrayList<Any>()
    private var transactionClickListener: OnTransactionClickListener? = null
    private var instalmentsClickListener: OnInstalmentsClickListener? = null

    fun setOnTransactionClickListener(listener: OnTransactionClickListener) {
        transactionClickListener = listener
    }

    fun setOnInstalmentsClickListener(listener: OnInstalmentsClickListener) {
        instalmentsClickListener = listener
    }

    fun setData(summary: Summary?, due: List<FeeTransaction>, upcoming: List<FeeTransaction>, paid: List<FeeTransaction>) {
        rows.clear()
        summary?.let { rows.add(it) }
        // Kinds with no instalments get neither a header nor rows. Example: a summary with 2 due,
        // 0 upcoming and 1 paid gives 6 rows: summary, due header, 2 instalments, paid header, 1
        // instalment.
        listOf(Triple(R.string.due, "due", due), Triple(R.string.upcoming, "upcoming", upcoming), Triple(R.string.paid, "paid", paid))
            .filter { it.third.isNotEmpty() }
            .forEach { (title, kind, list) ->
                rows.add(Section(title, kind, list.size))
                rows.addAll(list)
            }
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * The view type is the layout id itself, so onCreateViewHolder can inflate it directly. Any
     * row that is neither a summary nor a section is taken as an instalment.
     */
    override fun getItemViewType(position: Int) = when (rows[position]) {
        is Summary -> R.layout.item_payments_summary
        is Section -> R.layout.item_payments_section
        else -> R.layout.item_payment
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        val context = view.context
        fun text(id: Int, value: String) {
            view.findViewById<TextView>(id).text = value
        }
        when (val row = rows[position]) {
            is Summary -> {
                text(R.id.tv_total, context.getString(R.string.total_amount, money(row.totalAmount)))
                text(R.id.tv_paid, context.getString(R.string.paid_amount, money(row.paidAmount)))
                text(R.id.tv_pending, context.getString(R.string.pending_amount, money(row.pendingAmount)))
            }
            is Section -> {
                val title = context.getString(row.title)
                // The header shows the resolved title with the count. The listener also gets this
                // resolved title, not the resource id.
                text(R.id.tv_title, context.getString(R.string.section_title_count, title, row.count))
                view.findViewById<View>(R.id.tv_view_all).setOnClickListener {
                    instalmentsClickListener?.onInstalmentsClick(row.count, title, row.kind)
                }
            }
            is FeeTransaction -> TransactionAdapter.bindRow(view, row, true) { transactionClickListener?.onTransactionClick(row) }
        }
    }

    /**
     * Amounts are formatted from their Double's text form by the shared currency formatter.
     */
    private fun money(amount: Double) = CurrencyFormatter.getInstance().format(amount.toString())
}
