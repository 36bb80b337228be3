package attachments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.notices.history.Attachment
import co.jones.fkuzu.R
import homework.HomeworkViewModel
import java.io.File

/**
 * A homework's attachments of one kind, each by its file name; [isRemovable] shows a remove
 * control that asks [onRemoveListener] to take the item out. The list is the caller's own.
 */
class AttachmentAdapter(
    private val context: Context,
    private val items: ArrayList<Attachment>?,
    @Suppress("UNUSED_PARAMETER") viewModel: HomeworkViewModel,
    @Suppress("UNUSED_PARAMETER") isDownloadable: Boolean,
    private val isRemovable: Boolean
) : RecyclerView.Adapter<AttachmentAdapter.ViewHolder>() {

    interface OnRemoveListener {
        fun removeAttachment(attachment: Attachment)
    }

    var onRemoveListener: OnRemoveListener? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val remove: View = view.findViewById(R.id.iv_remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attachment, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only reached when getItemCount is above zero, so items is non-null here.
        val attachment = items!![position]
        // Shows the local path's file name when there is one, else the URL's, so "a/b/notes.pdf"
        // shows as "notes.pdf".
        holder.name.text = File(attachment.localPath.ifEmpty { attachment.url }).name
        holder.remove.visibility = if (isRemovable) View.VISIBLE else View.GONE
        // Passes the attachment as bound; the listener does the removal, because this adapter
        // never removes items itself.
        holder.remove.setOnClickListener { onRemoveListener?.removeAttachment(attachment) }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /** Puts [attachment] in place of the item at [index]. */
    fun updateItem(index: Int, attachment: Attachment) {
        // Writes into the caller's list.
        items!![index] = attachment
        notifyItemChanged(index)
    }
}
