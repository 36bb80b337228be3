/*
 * Adapts CheckListAdapter to a filter's choices, keying each by its id and labelling it with its
 * name. Each selection change from the base class is forwarded to the listener, first as the count
 * and then as the all-selected flag.
 */
package profile.assignments

import adapters.CheckListAdapter
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO

/** A checklist of a filter's choices (batches or courses), reporting to the [SelectionListener]. */
class FilterAdapter : CheckListAdapter<MyBottomSheetDTO>({ it.id }, { it.name }) {

    interface SelectionListener {
        fun onAllSelectionChanged(isAllSelected: Boolean)
        fun onSelectionCountChanged(selectedCount: Int)
    }

    private var listener: SelectionListener? = null

    fun setSelectionListener(listener: SelectionListener) {
        this.listener = listener
    }

    fun setItems(items: ArrayList<MyBottomSheetDTO>) = replaceItems(items)

    fun clearSelection() = deselectAll()

    // Nothing is reported until setSelectionListener has been called.
    override fun onSelectionChanged(count: Int, isAllSelected: Boolean) {
        listener?.onSelectionCountChanged(count)
        listener?.onAllSelectionChanged(isAllSelected)
    }
}
