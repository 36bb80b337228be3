package profile.assignments

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO

/**
 * A checklist of a filter's choices (batches or courses). Folded, it shows the first
 * [FOLDED_COUNT]; every change of the selection is reported to the [SelectionListener].
 */
class FilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SelectionListener {
        fun onAllSelectionChanged(isAllSelected: Boolean)
        fun onSelectionCountChanged(selectedCount: Int)
    }

    private val items = ArrayList<MyBottomSheetDTO>()
    private val selectedIds = HashSet<Int>()
    private var listener: SelectionListener? = null
    private var expanded = false

    fun setSelectionListener(listener: SelectionListener) {
        this.listener = listener
    }

    fun setItems(items: ArrayList<MyBottomSheetDTO>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun getSelectedIds(): Set<Int> = HashSet(selectedIds)

    /** Adds [ids] to the selection (a copy: the caller's set stays its own). */
    fun setSelectedIds(ids: Set<Int>) {
        selectedIds.addAll(ids)
        selectionChanged()
    }

    fun isAllSelected() = items.isNotEmpty() && items.all { it.id in selectedIds }

    fun selectAll() {
        items.mapTo(selectedIds) { it.id }
        selectionChanged()
    }

    fun clearSelection() {
        selectedIds.clear()
        selectionChanged()
    }

    fun deselectAll() = clearSelection()

    fun toggleExpanded() {
        expanded = !expanded
        notifyDataSetChanged()
    }

    private fun selectionChanged() {
        notifyDataSetChanged()
        listener?.onSelectionCountChanged(selectedIds.size)
        listener?.onAllSelectionChanged(isAllSelected())
    }

    override fun getItemCount() = if (expanded) items.size else minOf(items.size, FOLDED_COUNT)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as CheckBox).apply {
            setOnCheckedChangeListener(null)
            text = item.name
            isChecked = item.id in selectedIds
            setOnCheckedChangeListener { _, checked ->
                if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
                selectionChanged()
            }
        }
    }

    companion object {
        const val FOLDED_COUNT = 5
    }
}
