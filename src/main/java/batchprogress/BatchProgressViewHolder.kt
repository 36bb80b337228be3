/*
 * Binds one batch to a row and forwards the row's events. bind fills the name, code and progress
 * text, and shows the check box only when the list is editable. It then replaces both listeners so
 * they report to the given callback. The holder keeps no item of its own, so a recycled row
 * reports the item bound to it last.
 */
package batchprogress

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.jones.fkuzu.R

/** A batch row: name, code and progress; an editable row also has a check box for selection. */
class BatchProgressViewHolder(itemView: View, private val isEditable: Boolean) : RecyclerView.ViewHolder(itemView) {
    private val name: TextView = itemView.findViewById(R.id.tv_batch_name)
    private val code: TextView = itemView.findViewById(R.id.tv_batch_code)
    private val progress: TextView = itemView.findViewById(R.id.tv_progress)
    private val select: CheckBox = itemView.findViewById(R.id.cb_select)

    fun bind(item: BatchProgressModel, callback: BatchProgressAdapter.Callback?) {
        name.text = item.name
        code.text = item.batchCode
        // The integer progress is formatted through the progress_percent string.
        progress.text = itemView.context.getString(R.string.progress_percent, item.progress)
        select.visibility = if (isEditable) View.VISIBLE else View.GONE
        // A null batch name reaches the callback as an empty string. A null callback makes the
        // change a no-op.
        select.setOnCheckedChangeListener { _, isChecked -> callback?.onSelectionChanged(isChecked, item.name.orEmpty()) }
        itemView.setOnClickListener {
            // The position is read at tap time, not at bind time. It can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            callback?.onItemClicked(bindingAdapterPosition, item.name.orEmpty(), item.batchId, item.batchCode.orEmpty())
        }
    }
}
