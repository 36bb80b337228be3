/*
 * Robolectric tests of FeeTransactionsFragment, hosted in FeeTransactionsActivity, against a
 * StubServer. They cover the summary, search, paging, sending reminders, caretaker batch filtering
 * and retrying a failed call. shown() joins the summary text and the adapter's row count into one
 * string, so each assertion checks both, and reminders() reads what the server recorded.
 */
package payments

import android.content.DialogInterface
import android.os.Looper
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.jones.fkuzu.R
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Host
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeeTransactionsTest {
    private lateinit var server: StubServer
    private lateinit var screen: FeeTransactionsFragment

    @After
    fun tearDown() = server.stop()

    /** Opens the screen as [user] (a caretaker acts for tutor 101), after [change] to the server's data. */
    private fun open(user: String = "tutor", change: (StubServer) -> Unit = {}) {
        // change runs on the freshly started server before the activity is built, so the first
        // load already sees the edited data.
        server = Host.start(user).also(change)
        // Only a caretaker gets tutor id 101; every other user gets -1.
        val intent = FeeTransactionsActivity.intent(RuntimeEnvironment.getApplication(), if (user == "caretaker") 101 else -1)
        // single() throws unless the activity holds exactly one fragment.
        screen = Robolectric.buildActivity(FeeTransactionsActivity::class.java, intent).setup().get().supportFragmentManager.fragments.single() as FeeTransactionsFragment
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val list get() = screen.requireView().findViewById<RecyclerView>(R.id.rv_fee_transactions)
    /**
     * Each direct child of ll_fee_batches is cast to CheckBox, so any other kind of child throws.
     */
    private val batches get() = screen.requireView().findViewById<LinearLayout>(R.id.ll_fee_batches).run { (0 until childCount).map { getChildAt(it) as CheckBox } }

    /** The summary and the number of rows. */
    private fun shown() = "${screen.requireView().findViewById<TextView>(R.id.tv_upcoming_summary).text} ${list.adapter!!.itemCount}"

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun clickOnLatestDialog() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Taps the first row and sends its reminder. */
    private fun remind() {
        list.getChildAt(0).performClick()
        clickOnLatestDialog()
    }

    private fun reminders() = server.rows("feeReminders").map { "${it["instalmentId"]} by ${it["sentBy"]}" }

    @Test
    fun firstPageAndSummary() {
        open()
        // The summary counts all 25 upcoming instalments, while only the first page of 20 rows is
        // loaded.
        assertEquals("25 upcoming, ₹33,564.00 20", shown())
    }

    @Test
    fun searchNarrowsTheRowsAndTheSummary() {
        open()
        screen.requireView().findViewById<SearchView>(R.id.search_view).setQuery("imran", false)
        // Advances the main looper's clock by 500 ms so that work posted with a delay of up to
        // that long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The search narrows both the rows and the summary, to 5 each.
        assertEquals("5 upcoming, ₹7,500.00 5", shown())
    }

    @Test
    fun pagingStopsAfterAShortPage() {
        open()
        // Scrolling to the end loads the second page, which brings 5 more rows for 25 in all.
        list.scrollBy(0, 100000)
        idle()
        assertEquals("25 upcoming, ₹33,564.00 25", shown())
        // That page held fewer than 20 rows, so a further scroll loads nothing and the latest
        // dialog is not showing.
        list.scrollBy(0, 100000)
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun sendsAReminder() {
        open()
        remind()
        assertEquals("Reminder sent successfully", ShadowToast.getTextOfLatestToast())
        // The reminder is recorded with instalment 7026, sent by 101.
        assertEquals(listOf("7026 by 101"), reminders())
    }

    @Test
    fun caretakerCallsCarryTheTutorAndTheTickedBatches() {
        open("caretaker") { s ->
            s.user("caretaker").add("tutorIds", JsonParser.parseString("[101, 102]"))
            s.rows("feeRecords")[4]["instalments"].asJsonArray.forEach { it.asJsonObject.addProperty("tutorId", 102) }
        }
        // Ticking the third batch narrows the list to 7 rows, and the reminder is then recorded as
        // sent by 401.
        batches[2].performClick()
        idle()
        assertEquals("7 upcoming, ₹12,500.00 7", shown())
        remind()
        assertEquals(listOf("7013 by 401"), reminders())
    }

    @Test
    fun batchesSortedByName() {
        open("caretaker")
        assertEquals(listOf("Biology Crash Course", "Class 10 Maths", "Class 12 Physics"), batches.map { it.text })
    }

    @Test
    fun aFailedCallOffersRetryThatRunsItAgain() {
        open()
        // Marking the instalment paid on the server after the load makes the reminder call fail,
        // and the server's message is shown in a dialog.
        server.rows("feeRecords")[2]["instalments"].asJsonArray[5].asJsonObject.addProperty("isPaid", 1)
        remind()
        assertEquals("This instalment is already paid", latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Unpaying the instalment and pressing the dialog's positive button reruns the same call,
        // which now succeeds.
        server.rows("feeRecords")[2]["instalments"].asJsonArray[5].asJsonObject.addProperty("isPaid", 0)
        clickOnLatestDialog()
        assertEquals(listOf("7026 by 101"), reminders())
    }
}
