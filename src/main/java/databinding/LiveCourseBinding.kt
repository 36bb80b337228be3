/*
 * Holds the root of live_course and its views, found once at construction: the course card, two
 * icon-and-heading rows for duration and resources, an offer group and a trial class section.
 * Image and text fields are typed so callers can fill them. Groups, dividers and buttons are plain
 * View, used for visibility and clicks.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of live_course: the card of the course sold in the live session. */
class LiveCourseBinding private constructor(private val rootView: View) : ViewBinding {
    val courseCard: View = rootView.findViewById(R.id.courseCard)
    val ivCourseImage: ImageView = rootView.findViewById(R.id.ivCourseImage)
    val tvCourseName: TextView = rootView.findViewById(R.id.tvCourseName)
    val tvCourseDescription: TextView = rootView.findViewById(R.id.tvCourseDescription)
    val ivDurationIcon: ImageView = rootView.findViewById(R.id.ivDurationIcon)
    val tvDurationHeading: TextView = rootView.findViewById(R.id.tvDurationHeading)
    val tvDurationSubHeading: TextView = rootView.findViewById(R.id.tvDurationSubHeading)
    val ivResourceIcon: ImageView = rootView.findViewById(R.id.ivResourceIcon)
    val tvResourceHeading: TextView = rootView.findViewById(R.id.tvResourceHeading)
    val tvResourceSubHeading: TextView = rootView.findViewById(R.id.tvResourceSubHeading)
    val offerGroup: View = rootView.findViewById(R.id.offerGroup)
    val ivCouponIcon: ImageView = rootView.findViewById(R.id.ivCouponIcon)
    val tvCouponText: TextView = rootView.findViewById(R.id.tvCouponText)
    val viewDetailsButton: View = rootView.findViewById(R.id.viewDetailsButton)
    /**
     * The trial class section is three separate fields (divider, title and button), so hiding it
     * means hiding each one.
     */
    val trialClassDivider: View = rootView.findViewById(R.id.trialClassDivider)
    val trialClassTitle: View = rootView.findViewById(R.id.trialClassTitle)
    val trialClassButton: View = rootView.findViewById(R.id.trialClassButton)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            LiveCourseBinding(inflater.inflate(R.layout.live_course, parent, attachToParent))
    }
}
