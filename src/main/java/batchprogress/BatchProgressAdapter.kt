/*
 * Shows a list of BatchProgressModel rows in a RecyclerView, inflating one item layout per row and
 * passing each row, the shared callback and the fixed isEditable flag to BatchProgressViewHolder.
 */
package batchprogress

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.jones.fkuzu.R

class BatchProgressAdapter(val isEditable: Boolean) : RecyclerView.Adapter<BatchProgressViewHolder>() {
    private var items = ArrayList<BatchProgressModel>(0)

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list are
     * not shown until setItems runs again.
     */
    fun setItems(items: ArrayList<BatchProgressModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Stays null until setCallback runs, so rows bound earlier receive null.
     */
    private var callback: Callback? = null

    override fun onBindViewHolder(holder: BatchProgressViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, callback)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchProgressViewHolder {
        // Passes false for attachToRoot because RecyclerView attaches item views itself.
        return BatchProgressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_user_profile_batch_item, parent, false), isEditable)
    }

    /**
     * Does not rebind rows already shown.
     */
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {

        fun onItemClicked(position: Int, title: String, id: Int, name: String)

        fun onSelectionChanged(selected: Boolean, label: String)
    }
}
