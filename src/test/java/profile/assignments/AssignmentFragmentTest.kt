/*
 * Robolectric tests of the assignments tab in ProfileActivity, opened for student 201 with four
 * sub-tab filters, against a StubServer. The filter sheet is reached by tapping the list's first
 * row, and the tests compare the titles shown after filtering, refresh, a launcher deep link and
 * empty states. AssignmentFragment.selectedDateRangeId is static, so an applied date preset
 * outlives its activity, and tearDown resets it.
 */
package profile.assignments

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.SubTabFilter
import co.classplus.app.data.model.studentprofile.Tab
import co.jones.fkuzu.R
import com.google.gson.JsonArray
import launcher.LauncherActivity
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
import userprofile.ProfileActivity

@RunWith(RobolectricTestRunner::class)
class AssignmentFragmentTest {
    private lateinit var server: StubServer
    /**
     * Titles in the order the server returns them. online holds the three assignments of the
     * online test type.
     */
    private val all = listOf("Quadratic equations worksheet", "Motion in a plane", "Trigonometry unit test", "Optics lab report", "Probability quiz")
    private val online = listOf("Quadratic equations worksheet", "Motion in a plane", "Probability quiz")

    @After
    fun tearDown() {
        server.stop()
        // Resets the static date range so that no preset carries into the next test.
        AssignmentFragment.selectedDateRangeId = 0
    }

    private fun open(user: String?, category: Int = AssignmentPresenter.LIST_ALL): View {
        // A null user reuses the running server, so data edited before the call stays in place.
        user?.let { server = Host.start(it) }
        val filters = listOf("dateRange", "testType", "batchIdColl", "courses").mapTo(ArrayList()) { SubTabFilter(it) }
        val intent = ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), MetaData(201, "Ravi Kumar"), Tab(category, filters))
        // Lookups go through the fragment container view that is returned.
        return Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get().findViewById(R.id.fragment_container)
    }

    private fun View.rows(id: Int = R.id.assignments_recycler): List<View> = findViewById<RecyclerView>(id).run {
        // The list is never laid out by an activity pass here, so measure and a 1080x3000 layout
        // create the row children.
        measure(0, 0); layout(0, 0, 1080, 3000)
        (0 until childCount).map { getChildAt(it) }
    }

    private fun View.titles(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        // Idles first, then mapNotNull drops rows without tv_title, such as the filter action row.
        return rows().mapNotNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() }
    }

    /** Opens the filter sheet through the list's filter action. */
    private fun View.sheet(): View {
        rows()[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is the latest dialog, and its decor view is searched for the sheet's views.
        return (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView
    }

    /**
     * Clicks without idling; titles() and emptyText() idle before reading.
     */
    private fun View.click(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick() }

    /**
     * Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly, as
     * a swipe would. This breaks if the library renames the field.
     */
    private fun View.refresh() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(findViewById<View>(R.id.swipe_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    private fun View.emptyText(): String {
        shadowOf(Looper.getMainLooper()).idle()
        return findViewById<TextView>(R.id.empty_text).text.toString()
    }

    @Test
    fun listsAssignmentsAndOpensATappedOne() {
        val tab = open("student")
        assertEquals(all, tab.titles())
        tab.rows()[1].performClick()
        // Row 0 is the filter action, so row 1 is the first assignment, and tapping it opens its
        // URL.
        assertEquals("https://learn.example.org/assignments/1", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    @Test
    fun launcherOpensTheSubmittedTab() {
        server = Host.start("student")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The launcher starts ProfileActivity, and the test builds that started intent into a real
        // activity showing the submitted tab.
        launcher.open("assignments-submitted")
        val tab = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        assertEquals(listOf("Quadratic equations worksheet", "Trigonometry unit test", "Optics lab report"), tab.findViewById<View>(R.id.fragment_container).titles())
    }

    @Test
    fun batchFilterThenDatePresetNarrowTheList() {
        val tab = open("student")
        // Ticking the first batch leaves three titles.
        tab.sheet().apply { rows(R.id.rv_Batches)[0].performClick(); click(R.id.btn_apply_payment_filter) }
        assertEquals(listOf("Quadratic equations worksheet", "Trigonometry unit test", "Probability quiz"), tab.titles())
        // The reopened sheet keeps the batch: the preset narrows within it.
        tab.sheet().click(R.id.radio_btn_one, R.id.btn_apply_payment_filter)
        assertEquals(listOf("Quadratic equations worksheet"), tab.titles())
    }

    @Test
    fun filtersWithoutMatchesShowTheFilteredEmptyState() {
        val tab = open("student")
        // The offline test type plus the preset match nothing. The filtered empty text appears
        // while the list stays visible, unlike the unfiltered empty state in assertEmptyText,
        // where it is GONE.
        tab.sheet().click(R.id.chk_offlinetest, R.id.radio_btn_one, R.id.btn_apply_payment_filter)
        assertEquals("Your filters returned no results", tab.emptyText())
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.assignments_recycler).visibility)
    }

    @Test
    fun refreshDropsTheFilters() {
        val tab = open("student")
        // The second batch leaves two titles, and the refresh below brings back all five.
        tab.sheet().apply { rows(R.id.rv_Batches)[1].performClick(); click(R.id.btn_apply_payment_filter) }
        assertEquals(listOf("Motion in a plane", "Optics lab report"), tab.titles())
        val swipe = tab.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(all, tab.titles())
    }

    @Test
    fun filteredAnswerEndsTheLoadingRow() {
        val tab = open("student")
        tab.sheet().click(R.id.chk_onlinetest, R.id.btn_apply_payment_filter)
        assertEquals(online, tab.titles())
        // itemCount is the three titles plus one, the filter action row, so no loading row is left
        // after the filtered answer.
        assertEquals(online.size + 1, tab.findViewById<RecyclerView>(R.id.assignments_recycler).adapter!!.itemCount)
    }

    @Test
    fun retryRerunsTheFailedFilteredCall() {
        val tab = open("student")
        val user = server.user("student")
        val token = user["token"]
        // An empty token makes the filtered call fail and show a dialog. Restoring the token and
        // pressing the positive button reruns the call with the filter.
        user.addProperty("token", "")
        tab.sheet().click(R.id.chk_onlinetest, R.id.btn_apply_payment_filter)
        shadowOf(Looper.getMainLooper()).idle()
        user.add("token", token)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(online, tab.titles())
    }

    @Test
    fun closedSheetDropsAnUnappliedTestType() {
        val tab = open("student")
        // Closing the sheet with iv_close discards the unapplied tick, so applying from the
        // reopened sheet shows all titles.
        tab.sheet().click(R.id.chk_onlinetest, R.id.iv_close)
        tab.sheet().click(R.id.btn_apply_payment_filter)
        assertEquals(all, tab.titles())
    }

    @Test
    fun refreshDropsTheCourseFilterFromTheEmptyState() {
        val tab = open("student")
        tab.sheet().apply { rows(R.id.rv_courses)[0].performClick(); click(R.id.btn_apply_payment_filter) }
        assertEquals(listOf("Quadratic equations worksheet"), tab.titles())
        // Replaces the assignments with an empty array, and the refresh below drops the course
        // filter, so the unfiltered empty text appears.
        server.db.add("assignments", JsonArray())
        tab.refresh()
        assertEquals("You have no assignments yet", tab.emptyText())
    }

    @Test
    fun anotherTabKeepsTheAppliedDatePreset() {
        open("student").sheet().click(R.id.radio_btn_one, R.id.btn_apply_payment_filter)
        // The second activity reuses the server, and the preset applied in the first one still
        // applies, so the online filter plus the preset leave two titles.
        val tab = open(null)
        tab.sheet().click(R.id.chk_onlinetest, R.id.btn_apply_payment_filter)
        assertEquals(listOf("Quadratic equations worksheet", "Motion in a plane"), tab.titles())
    }

    private fun assertEmptyText(user: String, text: String, category: Int = AssignmentPresenter.LIST_ALL) {
        server = Host.start(user)
        server.db.add("assignments", JsonArray())
        // The server is started and emptied before open(null), so the first load sees no
        // assignments; the text depends on the user's role and the category.
        val tab = open(null, category)
        assertEquals(text, tab.emptyText())
        assertEquals(View.GONE, tab.findViewById<View>(R.id.assignments_recycler).visibility)
    }

    @Test
    fun studentWithoutAssignmentsSeesTheStudentText() = assertEmptyText("student", "You have no assignments yet")

    @Test
    fun parentSeesTheWardText() = assertEmptyText("parent", "Your ward has not been assigned any assignment yet")

    @Test
    fun emptySubmittedTabSaysNothingIsSubmitted() =
        assertEmptyText("tutor", "Ravi Kumar has not submitted any assignment yet", AssignmentPresenter.LIST_SUBMITTED)
}
