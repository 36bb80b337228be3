/*
 * Backs the assignment list with positions by row type. Position 0 is the filter row, positions 1
 * to items.size hold the assignments, and the next position holds a progress row while isLoading
 * is set. setItems replaces the list and turns loading off, and setLoading shows or hides the
 * progress row; both redraw every row. Only assignment rows are bound, while the filter and
 * progress rows are built complete in onCreateViewHolder.
 */
package profile.assignments

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.jones.fkuzu.R
import utils.DateFormats
import utils.DateUtils2

/**
 * The assignment list: a filter action on top ([listener] runs when it is tapped), the
 * assignments, and a loading row at the end while loading is on.
 */
class AssignmentAdapter(private val listener: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AssignmentListener {
        fun onAssignmentClicked(assignment: AssignmentModel)
    }

    private val items = ArrayList<AssignmentModel>()
    private var assignmentListener: AssignmentListener? = null
    private var isLoading = false

    fun setListener(listener: AssignmentListener) {
        assignmentListener = listener
    }

    fun setItems(assignments: ArrayList<AssignmentModel>) {
        items.clear()
        items.addAll(assignments)
        isLoading = false
        notifyDataSetChanged()
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
        notifyDataSetChanged()
    }

    fun stopLoading() = setLoading(false)

    /**
     * The count is the items plus one filter row, plus one progress row while loading. For
     * example, 3 items while loading give 5 rows.
     */
    override fun getItemCount() = items.size + 1 + (if (isLoading) 1 else 0)

    override fun getItemViewType(position: Int) = when (position) {
        0 -> FILTER
        // items.size + 1 is the position just after the last assignment, and it exists only while
        // loading; with 3 items it is position 4.
        items.size + 1 -> LOADING
        else -> ASSIGNMENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            FILTER -> TextView(parent.context).apply {
                setText(R.string.filter)
                setPadding(32, 24, 32, 24)
                setOnClickListener { listener() }
            }
            LOADING -> ProgressBar(parent.context)
            else -> LayoutInflater.from(parent.context).inflate(R.layout.item_assignment, parent, false)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != ASSIGNMENT) return
        // Subtracting one skips the filter row at position 0, so position 1 shows items[0].
        val item = items[position - 1]
        val view = holder.itemView
        val context = view.context
        view.findViewById<TextView>(R.id.tv_title).text = item.title
        // Only test types 1 and 2 get a label; any other value adds nothing to the details line.
        val testType = when (item.testType) {
            1 -> context.getString(R.string.assignment_online_test)
            2 -> context.getString(R.string.assignment_offline_test)
            else -> null
        }
        val submitted = item.submittedOn?.let { context.getString(R.string.assignment_submitted_on, display(it)) }
        view.findViewById<TextView>(R.id.tv_details).text =
            listOfNotNull(item.batchName, item.courseName, testType, item.date?.let(::display), submitted).joinToString(" · ")
        view.setOnClickListener { assignmentListener?.onAssignmentClicked(item) }
    }

    private fun display(date: String) = DateUtils2.convertDateFormat(date, DateFormats.DATE_FORMAT, DateUtils2.DISPLAY_FORMAT)

    private companion object {
        const val FILTER = 0
        const val ASSIGNMENT = 1
        const val LOADING = 2
    }
}
