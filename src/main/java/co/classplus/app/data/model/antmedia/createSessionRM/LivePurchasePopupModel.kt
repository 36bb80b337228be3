package co.classplus.app.data.model.antmedia.createSessionRM

import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import livesession.CourseDetails
import livesession.CourseText

/** The purchase popup of a live session's course: what it shows and where its buttons lead. */
class LivePurchasePopupModel(
    val details: CourseDetails?,
    val durationText: CourseText?,
    val resourseDataText: CourseText?,
    val priceDetails: PriceDetails?,
    val courseTagList: List<CourseTag>?,
    val couponText: String?,
    val couponDeeplink: DeeplinkModel?,
    val buyNowDeeplink: DeeplinkModel?,
    val redirectDeeplink: DeeplinkModel?
)

/** The course's price and the amount off it. */
class PriceDetails(val price: Double, val discount: Double)

/**
 * One label from courseTagList. Its text may be null, and then there is nothing to show.
 */
class CourseTag(val text: String?)
