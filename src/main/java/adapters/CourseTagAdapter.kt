package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.antmedia.createSessionRM.CourseTag
import co.jones.fkuzu.R

/** A course's tags as a row of labels; [cardType] names the card they sit on, all of which show them alike. */
class CourseTagAdapter(private val tags: List<CourseTag>, private val cardType: String) : RecyclerView.Adapter<CourseTagAdapter.Holder>() {

    /**
     * The tag text goes straight onto the inflated view, so item_course_tag's root must be a
     * TextView.
     */
    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_course_tag, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.text = tags[position].text
    }
}
