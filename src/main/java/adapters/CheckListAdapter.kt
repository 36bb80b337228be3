package adapters

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/**
 * A filter's choices, each a check box, selected by id. Folded, it shows the first
 * [FOLDED_COUNT]; every change of the selection goes to [onSelectionChanged].
 */
abstract class CheckListAdapter<T>(private val idOf: (T) -> Int, private val nameOf: (T) -> String?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The full list; rows past FOLDED_COUNT stay here while folded and are simply not shown.
     */
    protected val items = ArrayList<T>()
    /**
     * Held by id rather than by position, so a selection survives replaceItems as long as the ids
     * recur.
     */
    private val selectedIds = HashSet<Int>()
    private var expanded = false

    /** The selection changed: [count] ids are selected, [isAllSelected] when every item is. */
    protected abstract fun onSelectionChanged(count: Int, isAllSelected: Boolean)

    protected fun replaceItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * A copy: changing the returned set leaves the selection as it is.
     */
    fun getSelectedIds(): Set<Int> = HashSet(selectedIds)

    /** Adds [ids] to the selection (a copy: the caller's set stays its own). */
    fun setSelectedIds(ids: Set<Int>) {
        selectedIds.addAll(ids)
        selectionChanged()
    }

    /**
     * An empty list never counts as all selected.
     */
    fun isAllSelected() = items.isNotEmpty() && items.all { idOf(it) in selectedIds }

    fun selectAll() {
        items.mapTo(selectedIds, idOf)
        selectionChanged()
    }

    fun deselectAll() {
        selectedIds.clear()
        selectionChanged()
    }

    fun isExpanded() = expanded

    fun toggleExpanded() {
        expanded = !expanded
        notifyDataSetChanged()
    }

    private fun selectionChanged() {
        notifyDataSetChanged()
        onSelectionChanged(selectedIds.size, isAllSelected())
    }

    /**
     * Folded, 12 items show as 5 rows; 3 items show as 3.
     */
    override fun getItemCount() = if (expanded) items.size else minOf(items.size, FOLDED_COUNT)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as CheckBox).apply {
            // Cleared before isChecked is set, or binding a recycled box would fire the old
            // listener and alter the selection mid-bind.
            setOnCheckedChangeListener(null)
            text = nameOf(item)
            isChecked = idOf(item) in selectedIds
            setOnCheckedChangeListener { _, checked ->
                if (checked) selectedIds.add(idOf(item)) else selectedIds.remove(idOf(item))
                selectionChanged()
            }
        }
    }

    companion object {
        const val FOLDED_COUNT = 5
    }
}
