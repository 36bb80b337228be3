/*
 * Holds the root of buy_course_live_class and its views, found once at construction. Views that
 * show course details, prices, the coupon and the tag list are typed so callers can fill them. The
 * close, offer and action views are plain View, which is enough for visibility and click
 * listeners.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of buy_course_live_class: the live session's purchase popup. */
class BuyCourseLiveClassBinding private constructor(private val rootView: View) : ViewBinding {
    val ivDialogClose: View = rootView.findViewById(R.id.ivDialogClose)
    val ivCourse: ImageView = rootView.findViewById(R.id.ivCourse)
    val tvCourseName: TextView = rootView.findViewById(R.id.tvCourseName)
    val tvCourseDuration: TextView = rootView.findViewById(R.id.tvCourseDuration)
    val tvCourseMaterial: TextView = rootView.findViewById(R.id.tvCourseMaterial)
    val tvCoursePrice: TextView = rootView.findViewById(R.id.tvCoursePrice)
    val tvOriginalPrice: TextView = rootView.findViewById(R.id.tvOriginalPrice)
    val tvDiscount: TextView = rootView.findViewById(R.id.tvDiscount)
    val rvCourseTags: RecyclerView = rootView.findViewById(R.id.rvCourseTags)
    val tvCourseOffers: View = rootView.findViewById(R.id.tvCourseOffers)
    val llExcitingOffers: View = rootView.findViewById(R.id.llExcitingOffers)
    val tvCouponText: TextView = rootView.findViewById(R.id.tvCouponText)
    val btnViewCoupon: View = rootView.findViewById(R.id.btnViewCoupon)
    val btnBuyNow: View = rootView.findViewById(R.id.btnBuyNow)
    val btnOpenCourse: View = rootView.findViewById(R.id.btnOpenCourse)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With attachToParent true, the inflated layout is added to parent at once. With false,
         * parent only supplies layout parameters and the caller adds the root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BuyCourseLiveClassBinding(inflater.inflate(R.layout.buy_course_live_class, parent, attachToParent))
    }
}
