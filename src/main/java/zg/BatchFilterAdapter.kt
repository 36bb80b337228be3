package zg

import adapters.CheckListAdapter
import co.classplus.app.data.model.batch.list.BatchList

/** The batches to filter by, each a check box, reporting to the [BatchFilterListener]. */
class BatchFilterAdapter : CheckListAdapter<BatchList>({ it.batchId }, { it.name }) {

    interface BatchFilterListener {
        /** Whether every batch is now selected. */
        fun onAllSelectedChanged(allSelected: Boolean)
        fun onSelectedCountChanged(selectedBatches: Int)
    }

    private var listener: BatchFilterListener? = null

    fun setListener(listener: BatchFilterListener) {
        this.listener = listener
    }

    // @JvmWildcard lets Java callers pass a List of BatchList subtypes.
    fun setBatches(data: List<@JvmWildcard BatchList>) = replaceItems(data)

    /** Back to nothing selected. */
    fun reset() = deselectAll()

    override fun onSelectionChanged(count: Int, isAllSelected: Boolean) {
        // Both callbacks fire on every selection change, the count first.
        listener?.onSelectedCountChanged(count)
        listener?.onAllSelectedChanged(isAllSelected)
    }
}
