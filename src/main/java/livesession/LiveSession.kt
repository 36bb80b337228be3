package livesession

import co.classplus.app.data.model.hms.HMSMetaDataValues

/** A live session as the API gives it to the signed-in user; flags are 1 (yes) or 0. */
class LiveSession(
    val id: Int,
    /** 1: the session is shared with the org's other students, purchased and demo. */
    val type: Int?,
    /** 1: streamed from the org's own media host rather than the video SDK's room. */
    val ownHost: Int?,
    /** 1: students join in the zero-lag (WebRTC) roles. */
    val zeroLag: Int?,
    val demo: Int?,
    val hybrid: Int?,
    val waitingRoom: Int?,
    val handRaiseAllowed: Int?,
    val layoutLocked: Int?,
    val pollAccess: Boolean?,
    val over: Boolean?,
    val metaData: HMSMetaDataValues,
    val course: LiveCourse?
)

/** The course sold in the session, as its card shows it. */
class LiveCourse(
    val details: CourseDetails?,
    val durationText: CourseText?,
    val resourseDataText: CourseText?,
    val metaData: CourseMetaData?
)

/**
 * Every field may be null; the card shows only what the API sends.
 */
class CourseDetails(val name: String?, val description: String?, val imageUrl: String?)

class CourseText(val iconUrl: String?, val heading: String?, val subHeading: String?)

/**
 * couponEmblem is null when the course has no coupon emblem.
 */
class CourseMetaData(val couponEmblem: CouponEmblem?)

class CouponEmblem(val iconUrl: String?, val text: String?)

/** The session's current poll for the user (null: none) and the user's choices in its polls. */
class LivePollData(val poll: co.classplus.app.data.model.antmedia.CreatedPollData?, val results: co.classplus.app.data.model.antmedia.StudentPollResultsModel)
