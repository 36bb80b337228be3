package fees.paid

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.jones.fkuzu.R
import utils.CurrencyFormatter
import utils.DateUtils2
import utils.TagUtils

/**
 * Fee instalments, one row each: the course and instalment for a student or parent, else the
 * student's name; the day it was paid (or is due); the amount with tax. Tapping a row opens its
 * details.
 */
class TransactionAdapter(
    private val context: Context,
    private val items: ArrayList<FeeTransaction>,
    private val listener: TransactionAdapterListener,
    private val isStudentParent: Boolean
) : RecyclerView.Adapter<TransactionAdapter.Holder>() {

    interface TransactionAdapterListener {
        fun showDetailsSheet(feeTransaction: FeeTransaction)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Appends. The inserted range starts at the old size: 10 items plus 5 notifies positions 10 to
     * 14.
     */
    fun addItems(list: List<FeeTransaction>) {
        items.addAll(list)
        notifyItemRangeInserted(items.size - list.size, list.size)
    }

    /**
     * Empties the list and redraws everything rather than notifying a removed range.
     */
    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The parent gives the layout params; RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_payment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // The listener is set anew on each bind, so a reused holder opens the item now at its
        // position.
        bindRow(holder.itemView, item, isStudentParent) { listener.showDetailsSheet(item) }
    }

    companion object {
        /** Fills an item_payment [row] with [item], as the class comment says; a tap runs [onClick]. */
        fun bindRow(row: View, item: FeeTransaction, isStudentParent: Boolean, onClick: () -> Unit) {
            val context = row.context
            fun text(id: Int, value: String?) {
                row.findViewById<TextView>(id).text = value
            }
            // Server timestamps in ISO form with milliseconds and a literal Z, shown in the app's
            // display format.
            fun day(date: String?) = DateUtils2.convertDateFormat(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.DISPLAY_FORMAT)
            text(R.id.tv_name, if (isStudentParent) context.getString(R.string.installment_name_number, item.transactionName, item.instalmentNumber) else item.student.name)
            // Only isPaid == 1 counts as paid; any other value shows the due date.
            text(R.id.tv_date, if (item.isPaid == 1) context.getString(R.string.paid_on, day(item.receiptDate)) else context.getString(R.string.due_on, day(item.dueDate)))
            // The discounted amount with tax applied according to taxType and taxValue.
            val amount = TagUtils.getAmountWithTax(item.discountedAmount, item.taxType, item.taxValue)
            text(R.id.tv_amount, CurrencyFormatter.getInstance().formatAmount(amount.toString()))
            row.setOnClickListener { onClick() }
        }
    }
}
