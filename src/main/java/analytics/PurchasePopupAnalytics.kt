package analytics

import android.content.Context

/** The purchase popup's events; like every event here they go to no service: [Analytics] logs them. */
class PurchasePopupAnalytics(private val context: Context) {

    enum class Event { VIEW_COUPON, BUY_NOW, OPEN_COURSE, CLOSE }

    /**
     * BUY_NOW, for example, is logged as "purchase_popup_buy_now".
     */
    fun logEvent(event: Event, sessionId: Int) =
        Analytics.logEvent("purchase_popup_" + event.name.lowercase(), mapOf("session_id" to sessionId), context)
}
