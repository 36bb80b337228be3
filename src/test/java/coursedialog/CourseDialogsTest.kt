/*
 * Tests the dialogs shown for a live session and by the launcher, with a student stub server.
 * popup() starts LiveSessionActivity with a session id and the popup flag, runs the main looper
 * and returns the activity with the latest dialog. The text and shows helpers read one view of
 * that dialog by id. Each test must start the server itself, because tearDown calls stop() on the
 * lateinit field and throws if it was never set.
 */
package coursedialog

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import co.jones.fkuzu.R
import launcher.LauncherActivity
import livesession.LiveSessionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Host
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class CourseDialogsTest {
    private lateinit var server: StubServer

    @After
    fun tearDown() = server.stop()

    private fun popup(session: Int): Pair<LiveSessionActivity, Dialog> {
        server = Host.start("student")
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveSessionActivity::class.java)
            .putExtra(LiveSessionActivity.EXTRA_SESSION_ID, session).putExtra(LiveSessionActivity.EXTRA_POPUP, true)
        val activity = Robolectric.buildActivity(LiveSessionActivity::class.java, intent).setup().get()
        // The dialog only appears once the tasks queued on the main looper have run.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to ShadowDialog.getLatestDialog()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * This is true only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private fun Dialog.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aDiscountedCourseShowsItsPriceOffAndCouponAndBuyNowOpensCheckout() {
        val (activity, dialog) = popup(1)
        // Session 1 has a discount: price, struck-out original price, percent off and coupon text.
        assertEquals(listOf("Class 10 Maths Full Course", "₹750/-", "₹1,000/-", "25% off", "Use LIVE20 for 20% off"),
            listOf(R.id.tvCourseName, R.id.tvCoursePrice, R.id.tvOriginalPrice, R.id.tvDiscount, R.id.tvCouponText).map { dialog.text(it) })
        // The offers block and the close icon both show for the discounted course.
        assertEquals(true, dialog.shows(R.id.llExcitingOffers) && dialog.shows(R.id.ivDialogClose))
        dialog.findViewById<View>(R.id.btnBuyNow).performClick()
        // Runs the click's queued work before the started activity and the dialog state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Buy now starts an activity whose data is the course's checkout URL, and it dismisses the
        // dialog.
        assertEquals("https://learn.example.org/courses/7/checkout", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(false, dialog.isShowing)
    }

    @Test
    fun afterTheSessionTheUndiscountedPopupCantBeClosed() {
        val (_, dialog) = popup(2)
        assertEquals("₹2,000/-", dialog.text(R.id.tvCoursePrice))
        // Without a discount, the original price, percent off and offers are hidden, and so is the
        // close icon.
        assertEquals(listOf(false, false, false, false),
            listOf(R.id.tvOriginalPrice, R.id.tvDiscount, R.id.llExcitingOffers, R.id.ivDialogClose).map { dialog.shows(it) })
        // A back press must not cancel this popup.
        dialog.onBackPressed()
        assertEquals(true, dialog.isShowing)
    }

    @Test
    fun theMessageDialogShowsBothTextsAndStaysOnBackPress() {
        server = Host.start("student")
        // The launcher's "message-dialog" entry shows the dialog; idling lets it appear.
        Robolectric.buildActivity(LauncherActivity::class.java).setup().get().open("message-dialog")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("This live class has ended" to "Its recording will be in the course within an hour.",
            dialog.text(R.id.tvDialogMessage) to dialog.text(R.id.tvDetailMessage))
        dialog.onBackPressed()
        // This dialog also ignores back presses.
        assertEquals(true, dialog.isShowing)
    }
}
