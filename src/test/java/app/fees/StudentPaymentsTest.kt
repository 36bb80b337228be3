/*
 * Robolectric tests of the payments tab in ProfileActivity, run against the stub API server. Each
 * test starts the server as a seeded user and opens the tab. It reads the visible texts of the
 * measured list rows and of the sheets those rows open. It then checks toasts, dialogs, started
 * activities and services, notifications and the server's tables.
 */
package app.fees

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.jones.fkuzu.R
import com.google.gson.JsonArray
import launcher.LauncherActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import userprofile.ProfileActivity
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class StudentPaymentsTest {
    /**
     * tearDown stops this after every test, so each test must start a server first; reading it
     * unset throws.
     */
    private lateinit var server: StubServer
    /**
     * The single fragment, set by show; rows and the empty-state checks read its binding.
     */
    private lateinit var tab: StudentPaymentsFragment
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.stop()

    /** Opens the payments tab of user [profile] (the seeded student) signed in as [user], after [change] to the server's data. */
    private fun open(user: String, profile: Int = 201, change: (StubServer) -> Unit = {}): Activity {
        // change runs after the server starts but before the screen opens, so the tab loads the
        // changed data.
        server = Host.start(user).also(change)
        // The profile's name is fixed here; the paid sheet is expected to show it back.
        return show(ProfileActivity.createIntent(app, MetaData(profile, "Ravi Kumar"), Tab(ProfileActivity.TAB_PAYMENTS)))
    }

    private fun show(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        // single throws unless exactly one fragment is attached; the activity's commitNow makes it
        // present right after setup.
        tab = activity.supportFragmentManager.fragments.single() as StudentPaymentsFragment
        // Runs pending main-thread work so the loaded data reaches the list before any assertion.
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rows(): List<View> = tab.binding.rvPayments.run {
        // Unspecified measure, then a 9000-pixel-tall layout, so every row becomes a child and not
        // only those fitting a screen.
        measure(0, 0); layout(0, 0, 1080, 9000)
        (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Null when the view is absent or hidden, so chaining with ?: picks whichever field a row
     * shows.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** Taps the instalment named [name] and gives the sheet it opens. */
    private fun sheet(name: String): Dialog {
        // first throws NoSuchElementException if no row shows that name.
        rows().first { it.text(R.id.tv_name) == name }.performClick()
        // The sheet is taken as the latest dialog, so it must open on the click itself.
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Idles after the click so the server call and its result land before the next assertion.
     */
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    @Test
    fun listsTheSeededInstalmentsAndOpensAListing() {
        val activity = open("student")
        // Each section header's count matches the rows beneath it: 1 due, 4 upcoming and 4 paid,
        // after the total.
        assertEquals(listOf("Total\n₹15,900.00", "Due (1)", "Class 10 Maths fee, Instalment 3", "Upcoming (4)",
            "Class 12 Physics fee, Instalment 3", "Class 10 Maths fee, Instalment 4", "Class 12 Physics fee, Instalment 4",
            "Class 10 Maths fee, Instalment 5", "Paid (4)", "Class 12 Physics fee, Instalment 2", "Class 10 Maths fee, Instalment 2",
            "Class 12 Physics fee, Instalment 1", "Class 10 Maths fee, Instalment 1"),
            rows().map { it.text(R.id.tv_name) ?: it.text(R.id.tv_title) ?: it.text(R.id.tv_total) })
        rows().first { it.text(R.id.tv_title) == "Paid (4)" }.findViewById<View>(R.id.tv_view_all).performClick()
        val listing = shadowOf(activity).nextStartedActivity
        // Three extras joined by spaces: section key, transaction count and the profile's user id.
        assertEquals("paid 4 201", listing.run { "${getStringExtra("param_instalments")} ${getIntExtra("param_transaction_count", 0)} ${getIntExtra("param_user_id", 0)}" })
    }

    @Test
    fun paidSheetShowsTheTaxedAmountAndDateAndDownloadsTheReceipt() {
        val activity = open("student")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val sheet = sheet("Class 10 Maths fee, Instalment 1")
        // 62 days before today in UTC, in the sheet's dd MMM yyyy form, so the expectation holds
        // on any day.
        val date = LocalDate.now(ZoneOffset.UTC).minusDays(62).format(DateTimeFormatter.ofPattern("dd MMM yyyy"))
        assertEquals(listOf("Ravi Kumar", "Paid by cash", "₹1,180.00", date, "Notes: Paid at the front desk"),
            listOf(R.id.tv_name, R.id.tv_payment_mode, R.id.tv_amount, R.id.tv_receipt_date, R.id.tv_notes).map { sheet.findViewById<TextView>(it).text.toString() })

        sheet.click(R.id.tv_download_receipt)
        // The started intent is taken and the service is created and started by hand, with start
        // id 1.
        Robolectric.buildService(DownloadPaymentReceiptService::class.java, shadowOf(activity).nextStartedService).create().startCommand(0, 1)
        val receipt = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "receipt_7001.json").readText()
        // The receipt's text is the failure message, so a mismatch shows what was saved.
        assertTrue(receipt, receipt.contains("\"amount\":1180.0"))
    }

    @Test
    fun receiptDownloadPostsANotificationNamingTheFileOrTheFailure() {
        val activity = open("student")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Drops one instalment's receipt url; the expectations take this to be Class 12 Physics
        // Instalment 1, so only the second download fails.
        server.rows("feeRecords")[1]["instalments"].asJsonArray[0].asJsonObject.remove("receiptUrl")
        listOf("Class 10 Maths fee, Instalment 1", "Class 12 Physics fee, Instalment 1").forEachIndexed { id, name ->
            sheet(name).click(R.id.tv_download_receipt)
            // The start ids 0 and 1 line up with the notification ids read below: 0 for the first
            // download, 1 for the second.
            Robolectric.buildService(DownloadPaymentReceiptService::class.java, shadowOf(activity).nextStartedService).create().startCommand(0, id)
        }
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "receipt_7001.json")
        assertEquals(listOf("Saved to $file", "The receipt could not be downloaded"),
            (0..1).map { shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(it)).contentText })
    }

    @Test
    fun launcherPaymentsAsTutorOffersTheTutorsActions() {
        server = Host.start("tutor")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Reaches the tab through the launcher's payments entry instead of createIntent, then
        // shows the activity the launcher started.
        launcher.open("payments")
        show(shadowOf(launcher).nextStartedActivity)
        sheet("Class 10 Maths fee, Instalment 4").click(R.id.tv_send_reminder)
        // Exactly one reminder is stored, for instalment 7004.
        assertEquals(listOf(7004), server.rows("feeReminders").map { it["instalmentId"].asInt })
    }

    @Test
    fun sendsAReminderForAnActiveInstalmentOnly() {
        open("tutor")
        sheet("Class 10 Maths fee, Instalment 4").click(R.id.tv_send_reminder)
        assertEquals("Reminder sent successfully", ShadowToast.getTextOfLatestToast())
        sheet("Class 10 Maths fee, Instalment 5").click(R.id.tv_send_reminder)
        // The inactive instalment is refused with a toast, and the table below still holds only
        // the first reminder.
        assertEquals("Make the instalment active first", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(7004), server.rows("feeReminders").map { it["instalmentId"].asInt })
    }

    @Test
    fun unpaidWithEmiIsRefusedAndStaysUnpaid() {
        open("parent", profile = 301)
        val sheet = sheet("Class 12 Physics fee, Instalment 3")
        // The amount and the pay button's text are joined to compare in one assertion.
        assertEquals("₹2,500.00 Pay full fees", "${sheet.findViewById<TextView>(R.id.tv_amount).text} ${sheet.findViewById<TextView>(R.id.tv_pay_fees).text}")
        sheet.click(R.id.ll_pay_fees_with_ez_cred)
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The payment service isn't available", error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The EMI attempt leaves that instalment's isPaid at 0 on the server.
        assertEquals(0, server.rows("feeRecords")[1]["instalments"].asJsonArray[2].asJsonObject["isPaid"].asInt)
    }

    @Test
    fun unpaidWithoutEmiOpensPayingTheFee() {
        val activity = open("parent", profile = 301)
        val sheet = sheet("Class 10 Maths fee, Instalment 4")
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.ll_pay_fees_with_ez_cred).visibility)
        sheet.click(R.id.tv_pay_fees)
        val intent = shadowOf(activity).nextStartedActivity
        // Paying starts a screen given exactly one transaction, instalment 7004.
        assertEquals(7004, intent.getParcelableArrayListExtra<co.classplus.app.data.model.payments.transactions.FeeTransaction>("PARAM_TRANSACTIONS")!!.single().id)
    }

    @Test
    fun emptyStateAsStudentOffersARecordToFacultyOnly() {
        // filter copies the matching rows first, so removing them from the table does not disturb
        // the iteration.
        open("student") { s -> s.rows("feeRecords").filter { it["studentId"].asInt == 201 }.forEach { s.table("feeRecords").remove(it) } }
        val empty = tab.binding.emptyLayout
        assertEquals("No payment records Add payment record", "${empty.tvTitle.text} ${empty.btnAddRecord.text}")
        empty.btnAddRecord.performClick()
        // A student's tap on the add button only shows a toast.
        assertEquals("Only faculty can add payment records", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyStateOfAParentTellsRecordsWithoutInstalmentsFromNoRecords() {
        // Keeps the records but gives each one an empty instalments array; add replaces the
        // existing member.
        open("tutor", profile = 301) { s -> s.rows("feeRecords").filter { it["studentId"].asInt == 201 }.forEach { it.add("instalments", JsonArray()) } }
        val empty = tab.binding.emptyLayout
        // Records without instalments show only a title, with no subtitle and no add button.
        assertEquals(listOf("You don't have any transactions to show", View.GONE, View.GONE), listOf(empty.tvTitle.text.toString(), empty.tvSubtitle.visibility, empty.btnAddRecord.visibility))

        server.rows("feeRecords").filter { it["studentId"].asInt == 201 }.forEach { server.table("feeRecords").remove(it) }
        // Request code 991 with RESULT_OK makes the tab reload; the assertion below depends on it.
        tab.onActivityResult(991, Activity.RESULT_OK, null)
        idle()
        // With no records at all, the subtitle is empty; the | separator makes that visible.
        assertEquals("No payment records|", "${empty.tvTitle.text}|${empty.tvSubtitle.text}")
    }
}
