package zg

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.batch.list.BatchList

/**
 * The batches to filter by, each a check box. Folded, it shows the first [FOLDED_COUNT]; every
 * change of the selection is reported to the [BatchFilterListener].
 */
class BatchFilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface BatchFilterListener {
        /** Whether every batch is now selected. */
        fun onAllSelectedChanged(isSelectAllBatchButtonTextUpdated: Boolean)
        fun onSelectedCountChanged(selectedBatches: Int)
    }

    private val batches = ArrayList<BatchList>()
    private val selectedIds = HashSet<Int>()
    private var listener: BatchFilterListener? = null
    private var expanded = false

    fun setListener(listener: BatchFilterListener) {
        this.listener = listener
    }

    fun setBatches(data: List<@JvmWildcard BatchList>) {
        batches.clear()
        batches.addAll(data)
        notifyDataSetChanged()
    }

    fun getSelectedIds(): Set<Int> = HashSet(selectedIds)

    /** Adds [ids] to the selection. */
    fun setSelectedIds(ids: Set<Int>) {
        selectedIds.addAll(ids)
        selectionChanged()
    }

    fun selectAll() {
        batches.mapTo(selectedIds) { it.batchId }
        selectionChanged()
    }

    fun deselectAll() {
        selectedIds.clear()
        selectionChanged()
    }

    /** Back to nothing selected. */
    fun reset() = deselectAll()

    fun isExpanded() = expanded

    fun toggleExpanded() {
        expanded = !expanded
        notifyDataSetChanged()
    }

    private fun selectionChanged() {
        notifyDataSetChanged()
        listener?.onSelectedCountChanged(selectedIds.size)
        listener?.onAllSelectedChanged(batches.isNotEmpty() && batches.all { it.batchId in selectedIds })
    }

    override fun getItemCount() = if (expanded) batches.size else minOf(batches.size, FOLDED_COUNT)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val batch = batches[position]
        (holder.itemView as CheckBox).apply {
            setOnCheckedChangeListener(null)
            text = batch.name
            isChecked = batch.batchId in selectedIds
            setOnCheckedChangeListener { _, checked ->
                if (checked) selectedIds.add(batch.batchId) else selectedIds.remove(batch.batchId)
                selectionChanged()
            }
        }
    }

    companion object {
        const val FOLDED_COUNT = 5
    }
}
