package app.fees

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel.Data.ResponseData.Summary
import co.jones.fkuzu.R
import utils.AppConstants
import utils.CurrencyFormatter
import utils.DateUtils2
import utils.TagUtils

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
        listOf(Triple(R.string.due, "due", due), Triple(R.string.upcoming, "upcoming", upcoming), Triple(R.string.paid, "paid", paid))
            .filter { it.third.isNotEmpty() }
            .forEach { (title, kind, list) ->
                rows.add(Section(title, kind, list.size))
                rows.addAll(list)
            }
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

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
                text(R.id.tv_title, context.getString(R.string.section_title_count, title, row.count))
                view.findViewById<View>(R.id.tv_view_all).setOnClickListener {
                    instalmentsClickListener?.onInstalmentsClick(row.count, title, row.kind)
                }
            }
            is FeeTransaction -> {
                text(R.id.tv_name, context.getString(R.string.installment_name_number, row.transactionName, row.instalmentNumber))
                text(R.id.tv_amount, money(TagUtils.getAmountWithTax(row.discountedAmount, row.taxType, row.taxValue)))
                val paid = row.isPaid == AppConstants.YesNo.YES.value
                val date = DateUtils2.formatDate(if (paid) row.receiptDate else row.dueDate, ISO_FORMAT, DateUtils2.DISPLAY_FORMAT)
                text(R.id.tv_date, context.getString(if (paid) R.string.paid_on else R.string.due_on, date))
                view.setOnClickListener { transactionClickListener?.onTransactionClick(row) }
            }
        }
    }

    private fun money(amount: Double) = CurrencyFormatter.getInstance().format(amount.toString())

    companion object {
        const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    }
}
