/*
 * Tests the paid fees screen against a stub server, as tutor by default or as another user. open()
 * starts the server, builds the activity, takes its single fragment and idles the main looper.
 * Helpers read the row names plus a summary string, scroll to the end to page, drive the filter
 * sheet, search, and tap a row to open the details sheet. The tests then compare the list and
 * summary, the filter sheet's state, and what the details sheet requests, starts or reports.
 */
package fees.paid

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import co.classplus.app.data.model.payments.feerecord.FeeRecord
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.jones.fkuzu.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubserver.Host
import stubserver.StubServer
import testing.idleUntil
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class PaidFeesTest {
    private lateinit var server: StubServer
    private lateinit var activity: PaidFeesActivity
    private lateinit var screen: PaidFeesFragment

    @After
    fun tearDown() = server.stop()

    private fun open(user: String = "tutor") {
        server = Host.start(user)
        // The intent's flag is true for every user except "tutor".
        activity = Robolectric.buildActivity(PaidFeesActivity::class.java, PaidFeesActivity.intent(RuntimeEnvironment.getApplication(), user != "tutor")).setup().get()
        screen = activity.supportFragmentManager.fragments.single() as PaidFeesFragment
        idle()
    }

    /**
     * Runs every task queued on the main looper, so posted UI updates land before an assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The rows' names, then the summary: total, cash, card. */
    private fun shown() = screen.binding.run {
        (0 until recyclerView.childCount).map { recyclerView.getChildAt(it).text(R.id.tv_name) } + "${totalAmountText.text} ${cashAmountText.text} ${cardAmountText.text}"
    }

    /** On a phone, drawing the scrolled view dispatches the scroll change; Robolectric has no surface to draw on. */
    private fun scrollToEnd() = screen.binding.scrollView.run {
        scrollTo(0, 100000)
        // The reflective call fires the view tree's scroll listeners, which is where paging is
        // started.
        ReflectionHelpers.callInstanceMethod<Unit>(viewTreeObserver, "dispatchOnScrollChanged")
    }

    /** Opens the filter sheet and clicks [ids] in it; a batch name ticks that batch. */
    private fun filter(vararg clicks: Any) {
        screen.binding.filterText.performClick()
        idle()
        // Each click is first matched against a batch checkbox's text. Anything else is cast to
        // Int and found as a view id in the sheet, so a string that names no batch throws
        // ClassCastException. The batch list is read again for every click.
        clicks.forEach { click ->
            val batches = screen.batchesRecycler.run { (0 until childCount).map { getChildAt(it) as CheckBox } }
            (batches.firstOrNull { it.text == click } ?: screen.filterSheet.window!!.decorView.findViewById<View>(click as Int)).performClick()
            // Idling after each click lets the sheet react before the next click.
            idle()
        }
    }

    private fun searchImran() {
        screen.binding.searchLayout.searchView.setQuery("imran", false)
        // The search has finished once exactly five rows remain.
        idleUntil { screen.binding.recyclerView.childCount == 5 }
        assertEquals(List(5) { "Imran Sheikh" } + "₹7,500 ₹3,000 ₹3,000", shown())
    }

    private fun tap(row: Int): View {
        screen.binding.recyclerView.getChildAt(row).performClick()
        return screen.detailsSheet.window!!.decorView
    }

    @Test
    fun listsTheFirstPageAndTheSummaryFromTheServer() {
        open()
        // The first three names, the summary and a size of 11, which is ten rows plus the summary.
        assertEquals(listOf("Ravi Kumar", "Sara Thomas", "Imran Sheikh", "₹21,324 ₹8,968 ₹7,412", 11), shown().run { take(3) + last() + size })
    }

    @Test
    fun loadsTheNextPageAtTheListsEndAndNoneAfterTheLast() {
        open()
        // The first page has 10 rows; scrolling to the end loads 5 more, for 15.
        scrollToEnd()
        idle()
        assertEquals(15, screen.transactionAdapter.itemCount)
        // A second scroll after the last page must start no load, so no refresh spinner shows.
        scrollToEnd()
        assertEquals(false, screen.binding.swipeRefreshLayout.isRefreshing)
    }

    @Test
    fun searchReachesTheServer() {
        open()
        searchImran()
    }

    @Test
    fun clearingTheSearchBeforeItRunsKeepsTheWholeList() {
        open()
        // The query is set and cleared before any search can run.
        screen.binding.searchLayout.searchView.run { setQuery("imran", false); setQuery("", false) }
        // A real 700 ms wait lets any delayed search fire, and idleUntil then waits until loading
        // ends.
        Thread.sleep(700)
        idleUntil { !screen.presenter.isLoading() }
        // The list and summary must match the unfiltered first page.
        assertEquals(listOf("Ravi Kumar", "Sara Thomas", "Imran Sheikh", "₹21,324 ₹8,968 ₹7,412", 11), shown().run { take(3) + last() + size })
    }

    @Test
    fun sevenDayAndBatchFiltersChangeListAndSummaryAndASearchClearsTheDates() {
        open()
        // Picks the second period option and applies it, which leaves two rows.
        filter(R.id.radio_btn_one, R.id.btn_apply_payment_filter)
        assertEquals(listOf("Ravi Kumar", "Sara Thomas", "₹3,444 ₹2,500 ₹944"), shown())
        // Also ticks one batch, which narrows the list to a single row with its own summary.
        filter("Class 12 Physics", R.id.btn_apply_payment_filter)
        assertEquals(listOf("Ravi Kumar", "₹2,500 ₹2,500 ₹0"), shown())
        // After both filters, a search still returns the same five rows and totals as with no
        // filter.
        searchImran()
    }

    @Test
    fun reopenedSheetShowsTheAppliedStateNotAnUnappliedChange() {
        open()
        // Changes the period and a batch, then closes the sheet without applying.
        filter(R.id.radio_btn_one, "Class 10 Maths", R.id.iv_close)
        // With no clicks, filter() only reopens the sheet.
        filter()
        val sheet = screen.filterSheet.window!!.decorView
        // The sheet shows the applied state again: the first radio checked, no batches counted and
        // the first batch unticked.
        assertEquals("true 0 batches selected false", "${sheet.findViewById<RadioButton>(R.id.radio_btn_zero).isChecked} ${sheet.text(R.id.tv_batches_count)} " +
            "${(screen.batchesRecycler.getChildAt(0) as CheckBox).isChecked}")
    }

    @Test
    fun sheetShowsAllAfterAPullToRefresh() {
        open()
        filter(R.id.radio_btn_two, R.id.btn_apply_payment_filter)
        // There is no touch gesture here, so the listener is read from the private mListener field
        // and onRefresh is called directly.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(screen.binding.swipeRefreshLayout, "mListener").onRefresh()
        idle()
        filter()
        // The refresh resets the filter, so the sheet opens with the first radio checked.
        assertEquals(R.id.radio_btn_zero, screen.filterSheet.window!!.decorView.findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId)
    }

    @Test
    fun detailsSheetAsTutorDownloadsTheReceiptAndOpensTheRecord() {
        open()
        val sheet = tap(1)
        // The expected receipt date is six days before today in UTC, formatted dd/MM/yyyy.
        val date = LocalDate.now(ZoneOffset.UTC).minusDays(6).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        assertEquals(listOf("Sara Thomas", "Class 10 Maths fee, Instalment 4", "Paid by card", "₹944.00", date),
            listOf(R.id.tv_name, R.id.tv_installment, R.id.tv_payment_mode, R.id.tv_amount, R.id.tv_receipt_date).map { sheet.text(it) })
        sheet.findViewById<View>(R.id.tv_download_receipt).performClick()
        // Without the storage permission, the first download click only requests
        // WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Row 1 is tapped again to get the details sheet for each later action.
        tap(1).findViewById<View>(R.id.tv_download_receipt).performClick()
        // With the permission granted, the download starts a service whose bundle carries the
        // receipt URL.
        assertEquals("fees/receipts/7024", shadowOf(activity).nextStartedService.getBundleExtra("param_bundle")!!.getString("param_download_url"))

        tap(1).findViewById<View>(R.id.tv_view_record).performClick()
        // The record view is started for a result and carries FeeRecord 703 as a parcelable extra.
        val record = shadowOf(activity).nextStartedActivityForResult
        assertEquals(703, record.intent.getParcelableExtra<FeeRecord>("param_fee_record")!!.id)
        // Marks instalment 4 of the third fee record as paid on the server before the result comes
        // back.
        server.rows("feeRecords")[2]["instalments"].asJsonArray[4].asJsonObject.addProperty("isPaid", 1)
        // The OK result makes the screen reload. The total rises from ₹21,324 to ₹22,268, which is
        // ₹944 more.
        screen.onActivityResult(13222, Activity.RESULT_OK, null)
        idle()
        assertEquals("₹22,268 ₹8,968 ₹7,412", shown().last())
    }

    @Test
    fun detailsSheetAsStudentShowsTheCourseAndNoReceiptIsAnError() {
        open("student")
        screen.binding.filterText.performClick()
        // For a student, the filter sheet hides the batch filter.
        assertEquals(View.GONE, screen.filterSheet.window!!.decorView.findViewById<View>(R.id.ll_batches_filter).visibility)
        val sheet = tap(0)
        // A student's sheet shows the course fee as the name, with the instalment and notes on
        // their own lines, and no record link.
        assertEquals(listOf("Class 12 Physics fee", "Instalment 2", "Notes: Receipt to follow", View.GONE),
            listOf(sheet.text(R.id.tv_name), sheet.text(R.id.tv_installment), sheet.text(R.id.tv_notes), sheet.findViewById<View>(R.id.tv_view_record).visibility))
        sheet.findViewById<View>(R.id.tv_download_receipt).performClick()
        // When a student has no receipt, a toast is shown instead of a download.
        assertEquals("Receipt is not available currently", ShadowToast.getTextOfLatestToast())
    }
}
