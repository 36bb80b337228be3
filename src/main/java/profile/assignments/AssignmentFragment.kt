/*
 * Shows a student's assignments in a swipe-refreshable list and lets the user narrow them through
 * a bottom-sheet filter of date range, test type, batches and courses. The injected presenter does
 * the loading: onViewCreated asks it for assignments and submissions, and results come back
 * through the overridden view methods such as showAssignments, showBatches, showCourses and
 * showFilteredAssignments. The filter keeps two layers of state: what is currently ticked in the
 * sheet (adapter selections, checkboxes, radio group, pendingTestTypeIds) and what has been
 * applied (selectedBatchIds, selectedCourseIds, testTypeIds, selectedDateRangeId, startDate,
 * endDate). Apply copies the first layer into the second and fetches filtered results, while
 * dismissing or reopening the sheet pushes the applied layer back into the widgets. The custom
 * date path bypasses Apply: two chained date pickers set both dates and fetch straight away.
 */
package profile.assignments

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.SubTabFilter
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.jones.fkuzu.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import javax.inject.Inject
import adapters.CheckListAdapter
import base.BaseFragment
import profile.assignments.FragmentAssignmentBinding
import pickers.DatePickerFragment
import json.JsonConverter
import utils.DateFormats
import utils.Logger2
import utils.Navigator
import utils.TagUtils

/**
 * The overrides below are the entry points the presenter and the assignment adapter call back
 * into; they assume onViewCreated has already attached the presenter and built the filter sheet.
 */
class AssignmentFragment : BaseFragment(),
    AssignmentView,
    AssignmentAdapter.AssignmentListener {

    /**
     * Filled by attachPresenter through getComponent().inject(this); being lateinit, any use
     * before onViewCreated throws.
     */
    @Inject
    lateinit var presenter: AssignmentPresenter<AssignmentView>

    private lateinit var binding: FragmentAssignmentBinding
    /**
     * Built only in createFilterSheet, reached through setupFilters in onViewCreated;
     * showFilterDialog before that would hit an uninitialized lateinit.
     */
    private lateinit var filterBottomSheet: BottomSheetDialog
    /**
     * Root of the inflated sheet layout; every filter widget field below is looked up from it, so
     * they stay null until createFilterSheet runs.
     */
    private var filterView: View? = null

    private var testTypeContainer: LinearLayout? = null
    private var offlineTestCheckBox: CheckBox? = null
    private var onlineTestCheckBox: CheckBox? = null

    /**
     * Keys are "Date", "Test", "Batches" and "Course"; the stored value is always 1 and only a
     * key's presence decides whether setupFilters shows that section.
     */
    private var availableFilters: HashMap<String, Int>? = null
    /**
     * Applied test types, sent as submissionStatus; only onApplyClicked and resetFilterState
     * change it.
     */
    private val testTypeIds = HashSet<Int>()
    /**
     * In-sheet test-type choice, edited by the checkbox listeners and rebuilt from the boxes by
     * syncTestTypeSelection before Apply copies it into testTypeIds.
     */
    private var pendingTestTypeIds = HashSet<Int>()

    private var dateContainer: LinearLayout? = null
    private var dateRangeGroup: RadioGroup? = null
    /**
     * Working calendars: the preset ranges and the date pickers write into them, and only
     * startDate and endDate carry their values to the presenter.
     */
    private var startCalendar: Calendar? = null
    private var endCalendar: Calendar? = null
    /**
     * Formatted with dateFormat and passed as fromDate and toDate; null means no bound on that
     * side.
     */
    private var startDate: String? = null
    private var endDate: String? = null
    private var dateFormat: SimpleDateFormat? = null

    private var batchesRecycler: RecyclerView? = null
    private var batchesViewMore: TextView? = null
    private var batchesCountText: TextView? = null
    /**
     * Filled with the current batch selection when the custom date button is pressed.
     */
    private val appliedBatchIds = HashSet<Int>()
    private var coursesRecycler: RecyclerView? = null
    private var coursesViewMore: TextView? = null
    private var coursesCountText: TextView? = null
    private var clearAllButton: Button? = null
    private var headingText: TextView? = null
    private var applyButton: Button? = null
    private var closeButton: ImageView? = null
    /**
     * Cleared on reset; the sheet restores course checks from selectedCourseIds.
     */
    private val appliedCourseIds = HashSet<Int>()
    private var assignmentAdapter: AssignmentAdapter? = null
    private var batchAdapter: FilterAdapter? = null
    private var courseAdapter: FilterAdapter? = null

    private var filtersApplied = false
    /**
     * Stays true until onAssignmentsEnd runs; onRefresh touches the empty state only after that.
     */
    private var isFirstLoad = true
    /**
     * Whether every batch is selected; the course list keeps its own allCoursesSelected.
     */
    private var allBatchesSelected = false
    private var allCoursesSelected = false
    /**
     * Set by Clear All so the next Apply first wipes the applied state; until then clearing only
     * affects the widgets.
     */
    private var clearAllPending = false

    /**
     * Applied batch and course ids sent to the presenter; the FilterAdapters hold the in-sheet
     * selection, which is reset to these sets each time the sheet is shown.
     */
    private val selectedBatchIds = HashSet<Int>()
    private val selectedCourseIds = HashSet<Int>()

    /**
     * Sent as dashboardListType: listTypeAll for the assignment load, listTypeSubmitted for the
     * submission load.
     */
    private val listTypeAll = 2
    private val listTypeSubmitted = 3

    companion object {
        /**
         * Both live in the companion, so they are shared by all instances and outlive one
         * fragment; this is why setupDateFilter can restore a range chosen earlier.
         */
        var isDataLoaded = false
        var selectedDateRangeId = 0
        /**
         * Metadata goes in as a Parcelable and the tab as a JSON string under the BaseFragment
         * keys; tab and metaData used throughout come from these arguments.
         */
        fun newInstance(metaData: MetaData?, tab: Tab): AssignmentFragment {
            val bundle = Bundle()
            bundle.putParcelable(BaseFragment.metaDataKey(), metaData)
            bundle.putString(BaseFragment.tabKey(), JsonConverter().toJson(tab, Tab::class.java))
            val assignmentFragment = AssignmentFragment()
            assignmentFragment.setArguments(bundle)
            return assignmentFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAssignmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order matters: the presenter is attached first, FilterAdapters and availableFilters
     * exist before parseFilters and setupFilters use them, and the calendars and date format exist
     * before a restored date range fires onDateRangeChanged.
     */
    override fun onViewCreated(view: View) {
        attachPresenter()
        // Without a tab nothing is wired, so the later tab!! uses in this class are only reached
        // after this check passes.
        if (tab == null) return

        binding.swipeRefresh.setOnRefreshListener { onRefresh() }

        batchAdapter = FilterAdapter()
        courseAdapter = FilterAdapter()

        availableFilters = HashMap()

        // Fills availableFilters from the tab's filter keys; with no filters the map stays empty
        // and setupFilters adds only the bare sheet.
        tab?.filters?.let { parseFilters(it) }
        if (tab?.filters == null) setAdapterLoading(false)

        // These are created before setupFilters, so a date range restored while the sheet is
        // built sets startDate.
        startCalendar = Calendar.getInstance()
        endCalendar = Calendar.getInstance()
        dateFormat = SimpleDateFormat(DateFormats.DATE_FORMAT, Locale.getDefault())

        // Builds the sheet and the sections allowed by availableFilters.
        setupFilters()

        // The adapter's filter action opens the filter sheet
        assignmentAdapter = AssignmentAdapter(listener = { showFilterDialog() })
        assignmentAdapter?.setListener(this)

        binding.assignmentsRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.assignmentsRecycler.adapter = assignmentAdapter

        // When this holds, a full refresh is requested in addition to the two loads below.
        if (shouldAutoLoad && !isLoggedIn()) {
            refreshAssignments()
        }

        setAdapterLoading(false)
        // Both loads use userId -1 when metadata or its user id is missing.
        loadAssignments()
        loadSubmissions()
    }

    /**
     * Pull-to-refresh: reloads the list, then wipes both the sheet's widgets and the applied
     * filters so the refreshed list is unfiltered.
     */
    private fun onRefresh() {
        val userId = metaData?.userId ?: -1
        presenter.refreshList(userId = userId, tabCategory = tab!!.tabCategory)

        clearFilters()
        resetFilterState()

        isDataLoaded = true
        setAdapterLoading(false)

        // Once the first load has ended, this shows the unfiltered empty message and hides the
        // list, since the reset above left no active filters.
        if (!isFirstLoad)
            updateEmptyState(false)
    }

    /**
     * Only writes when the state differs, so repeated calls are harmless.
     */
    override fun startRefreshing() {
        if (!binding.swipeRefresh.isRefreshing)
            binding.swipeRefresh.isRefreshing = true
    }

    override fun stopRefreshing() {
        if (binding.swipeRefresh.isRefreshing)
            binding.swipeRefresh.isRefreshing = false
    }

    override fun showBatches(
        batches: ArrayList<BatchProgressModel>
    ) {
        // "View more" appears only when there are more batches than CheckListAdapter.FOLDED_COUNT;
        // it is reset to its collapsed label on every new list.
        batchesViewMore?.visibility = if (batches.size > CheckListAdapter.FOLDED_COUNT) View.VISIBLE else View.GONE
        batchesViewMore?.text = getString(R.string.view_more)

        // Each batch becomes a sheet row with its name asserted non-null and its batchId as the
        // row id used by getSelectedIds.
        batchAdapter?.setItems(ArrayList(batches.map { MyBottomSheetDTO(it.name!!, null, it.batchId) }))
        // Calling setup again makes the batch section visible even when the tab had no batch
        // filter, and replaces the sheet's show and close listeners with the batch versions.
        setupBatchesFilter()
    }

    private fun loadAssignments() {
        val userId = metaData?.userId ?: -1
        presenter.fetchAssignments(userId = userId, dashboardListType = listTypeAll)
    }

    private fun loadSubmissions() {
        val userId = metaData?.userId ?: -1
        presenter.fetchSubmissions(userId = userId, dashboardListType = listTypeSubmitted)
    }

    /**
     * Assignments without a deeplink ignore the click.
     */
    override fun onAssignmentClicked(assignment: AssignmentModel) {
        assignment.deeplink?.let {
            Navigator.open(requireContext(), it)
        }
    }

    override fun onAssignmentsEnd() {
        isFirstLoad = false
        updateEmptyState(false)
        assignmentAdapter?.stopLoading()
    }

    /**
     * Dates are dropped only when no filter of any kind is active; the filtered fetch runs in both
     * cases.
     */
    private fun resetDateIfNotFiltered() {
        if (!hasActiveFilters()) {
            startDate = null
            endDate = null
        }
        fetchFilteredAssignments()
    }

    override fun showAssignments(
        assignments: ArrayList<AssignmentModel>
    ) {
        // Marks the list as non-empty before handing over the items.
        updateEmptyState(true)
        assignmentAdapter?.setItems(assignments)
    }

    /**
     * Keys are matched by substring, so a key such as "dateRangeFrom" also enables the date
     * section; a null key throws on the !! assertion.
     */
    private fun parseFilters(filters: ArrayList<SubTabFilter>) {
        if (filters.isEmpty()) {
            setAdapterLoading(false)
            return
        }
        for (filter in filters) {
            if (filter.key?.contains("dateRange")!!)
                availableFilters?.put("Date", 1)
            if (filter.key?.contains("testType")!!)
                availableFilters?.put("Test", 1)
            if (filter.key?.contains("batchIdColl")!!)
                availableFilters?.put("Batches", 1)
            if (filter.key?.contains("courses")!!)
                availableFilters?.put("Course", 1)

        }
    }

    /**
     * Sends the applied state, not the sheet's widget state; callers must update the selected sets
     * and dates first.
     */
    private fun fetchFilteredAssignments() {
        val userId = metaData?.userId ?: -1
        presenter.fetchFilteredAssignments(
            userId = userId,
            tabCategory = tab!!.tabCategory,
            batchIds = selectedBatchIds,
            courseIds = selectedCourseIds,
            fromDate = startDate,
            toDate = endDate,
            submissionStatus = testTypeIds
        )
    }

    // Test types: 1 is online, 2 is offline
    private fun syncTestTypeSelection() {
        // Rebuilds the pending set from the boxes themselves, so it matches what is ticked even if
        // the listeners missed a change; for example only online ticked gives {1}.
        pendingTestTypeIds.clear()
        if (onlineTestCheckBox?.isChecked!!) {
            pendingTestTypeIds.add(1)
        }
        if (offlineTestCheckBox?.isChecked!!) {
            pendingTestTypeIds.add(2)
        }
    }

    // Only reads the user id; nothing is reported
    private fun trackEvent(event: String) {
        metaData?.userId
    }

    /**
     * Besides answering, this switches the adapter's loading flag. A date range counts only with
     * an id above 0, so -1 from an unchecked radio group or 0 after reset means no date filter.
     */
    private fun hasActiveFilters(): Boolean {
        if (selectedBatchIds.size > 0 || (selectedDateRangeId > 0) || selectedCourseIds.size > 0 || testTypeIds.size > 0) {
            setAdapterLoading(true)
            return true
        } else {
            setAdapterLoading(false)
            return false
        }
    }

    private fun showFilterDialog() {
        trackEvent("ProfileAssignmentFilterClick")
        // Which sections appear and how the sheet refreshes itself on show was fixed by
        // setupFilters and the later setup calls.
        filterBottomSheet.show()
    }

    private fun restoreTestTypeChecks() {
        // setChecked only fires the checked-change listener when the state changes, so these lines
        // may or may not re-add ids to pendingTestTypeIds.
        onlineTestCheckBox?.isChecked = testTypeIds.contains(1)
        offlineTestCheckBox?.isChecked = testTypeIds.contains(2)
    }

    /**
     * Clears only the widgets; the applied sets are untouched until resetFilterState runs, so
     * closing the sheet without Apply brings the applied filters back.
     */
    private fun clearFilters() {
        batchAdapter?.clearSelection()
        courseAdapter?.clearSelection()

        offlineTestCheckBox?.let { it.isChecked = false; it.isSelected = false }
        onlineTestCheckBox?.let { it.isChecked = false; it.isSelected = false }

        // Failures while clearing the radio group are logged rather than thrown.
        try {
            dateRangeGroup?.clearCheck()
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    /**
     * createFilterSheet must run first because the section setups look up views in filterView.
     * Each later setup that calls setOnShowListener replaces the previous one, so with both
     * present the batch handler wins over the course handler.
     */
    private fun setupFilters() {
        createFilterSheet()
        if (availableFilters?.containsKey("Course")!!) setupCoursesFilter()
        if (availableFilters?.containsKey("Date")!!) setupDateFilter()
        if (availableFilters?.containsKey("Batches")!!) setupBatchesFilter()
        if (availableFilters?.containsKey("Test")!!) setupTestTypeFilters()
    }

    /**
     * Drops every applied filter; Apply rebuilds the batch and course ids from the adapters.
     */
    private fun resetFilterState() {
        // selectedDateRangeId is static, so this reset also affects a later fragment instance.
        appliedCourseIds.clear()
        selectedCourseIds.clear()
        selectedBatchIds.clear()
        testTypeIds.clear()
        selectedDateRangeId = 0
        clearAllPending = false

        startDate = null
        endDate = null
    }

    /**
     * Must run before anything touches presenter; onViewCreated calls it first.
     */
    private fun attachPresenter() {
        getComponent().inject(this)
        presenter.attachView(this)
    }

    /**
     * Same handling as showAssignments: any result, even an empty list, switches to the list view.
     */
    @SuppressLint("SetTextI18n")
    override fun showFilteredAssignments(assignments: ArrayList<AssignmentModel>) {
        updateEmptyState(true)
        assignmentAdapter?.setItems(assignments)
    }

    /**
     * The end picker opens on today, cannot go before the chosen start date, and cannot go past
     * now.
     */
    private fun showEndDatePicker(customDateButtonId: Int) {
        val dateFragment = DatePickerFragment()
        dateFragment.setTitle(getString(R.string.end_date))

        val cal = Calendar.getInstance()
        dateFragment.setDate(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
        // startCalendar already holds the start date set by onStartDateSet.
        dateFragment.setMinDate(startCalendar!!.timeInMillis)
        dateFragment.setMaxDate(System.currentTimeMillis())

        dateFragment.setOnDateSetListener { year, month, day ->
            onEndDateSet(customDateButtonId, year, month, day)
        }
        dateFragment.show(fragmentManager!!, DatePickerFragment.TAG)
    }

    /**
     * Creates the dialog and caches the shared widgets; the section-specific views are looked up
     * later by the setup methods.
     */
    private fun createFilterSheet() {
        filterView = layoutInflater.inflate(R.layout.layout_bottom_sheet_assignment_filters, null)
        filterBottomSheet = BottomSheetDialog(context!!)

        dateContainer = filterView?.findViewById(R.id.ll_date)
        dateRangeGroup = filterView?.findViewById(R.id.rg_time_group)
        closeButton = filterView?.findViewById(R.id.iv_close)
        headingText = filterView?.findViewById(R.id.tv_heading)
        batchesCountText = filterView?.findViewById(R.id.tv_batches_count)
        coursesCountText = filterView?.findViewById(R.id.tv_Courses_count)
        applyButton = filterView?.findViewById(R.id.btn_apply_payment_filter)
        clearAllButton = filterView?.findViewById(R.id.tv_clear_all_button)
        testTypeContainer = filterView?.findViewById(R.id.testTypeHolder)
        offlineTestCheckBox = filterView?.findViewById(R.id.chk_offlinetest)
        onlineTestCheckBox = filterView?.findViewById(R.id.chk_onlinetest)

        // Default show handler only expands the sheet; setupCoursesFilter and setupBatchesFilter
        // replace it with their own handlers.
        filterBottomSheet.setOnShowListener { di -> expandBottomSheet(di) }
        setupTestTypeListeners()
        clearAllButton?.setOnClickListener { onClearAllClicked(it) }
        closeButton?.setOnClickListener { onCloseFilterSheet(it) }
        applyButton?.setOnClickListener { onApplyClicked(it) }
        // Runs however the sheet closes: Apply, close button, custom date, or a tap outside.
        filterBottomSheet.setOnDismissListener { di -> onFilterDismissed(di) }
        filterBottomSheet.setContentView(filterView!!)
    }

    override fun showCourses(courses: ArrayList<CourseModel>) {
        // Unlike showBatches, this only refills the adapter; the course section is visible only if
        // the tab listed a course filter.
        coursesViewMore?.visibility = if (courses.size > CheckListAdapter.FOLDED_COUNT) View.VISIBLE else View.GONE
        coursesViewMore?.text = getString(R.string.view_more)

        courseAdapter?.setItems(ArrayList(courses.map { MyBottomSheetDTO(it.name!!, null, it.id) }))
    }

    private fun setupTestTypeListeners() {
        onlineTestCheckBox?.setOnCheckedChangeListener { btn, isChecked -> onOnlineTestToggled(btn, isChecked) }
        offlineTestCheckBox?.setOnCheckedChangeListener { btn, isChecked -> onOfflineTestToggled(btn, isChecked) }
    }

    /**
     * Also shows the progress indicator, unlike onRefresh which relies on the swipe spinner.
     */
    override fun refreshAssignments() {
        val userId = metaData?.userId ?: -1
        presenter.refreshList(userId = userId, tabCategory = tab!!.tabCategory)
        setProgress(true)
    }

    /**
     * Turns the sheet's widget state into applied state and fetches. Example: after Clear All and
     * ticking only batch 5, the reset empties everything, then selectedBatchIds becomes {5} and
     * the radio id is -1.
     */
    private fun onApplyClicked(view: View) {
        // Must happen before the copies below, because resetFilterState would otherwise wipe what
        // they set.
        if (clearAllPending) resetFilterState()

        syncTestTypeSelection()
        testTypeIds.clear()
        testTypeIds.addAll(pendingTestTypeIds)

        filtersApplied = true

        // Yields -1 when no radio is checked; hasActiveFilters treats that as no date filter.
        selectedDateRangeId = dateRangeGroup?.checkedRadioButtonId!!

        selectedBatchIds.clear()
        batchAdapter?.getSelectedIds()?.let { ids -> selectedBatchIds.addAll(ids) }

        selectedCourseIds.clear()
        courseAdapter?.getSelectedIds()?.let { ids -> selectedCourseIds.addAll(ids) }

        // Called for its loading-flag side effect; resetDateIfNotFiltered repeats the check.
        hasActiveFilters()
        resetDateIfNotFiltered()
        filterBottomSheet.dismiss()
    }

    /**
     * Checked-change handler for the offline box; 2 stands for offline as in
     * syncTestTypeSelection.
     */
    private fun onOfflineTestToggled(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            pendingTestTypeIds.add(2)
        } else {
            pendingTestTypeIds.remove(2)
        }
    }

    /**
     * Pushes the applied date range and test types back into the widgets, discarding any unapplied
     * changes to them.
     */
    private fun onFilterDismissed(dialog: DialogInterface) {
        try {
            dateRangeGroup?.check(selectedDateRangeId)
        } catch (e: Exception) {
            Logger2.logException(e)
        }

        // Clearing first lets restoreTestTypeChecks re-add ids through the checkbox listeners when
        // a box changes state.
        pendingTestTypeIds.clear()
        restoreTestTypeChecks()
    }

    /**
     * Forces the sheet fully open instead of the default peek height; if the material container
     * view is not found, nothing changes.
     */
    private fun expandBottomSheet(dialog: DialogInterface) {
        val sheet = dialog as BottomSheetDialog
        val bottomSheet = sheet.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        val behavior = if (bottomSheet != null) BottomSheetBehavior.from(bottomSheet) else null
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Only the day fields change; the time of day left from earlier use stays.
     */
    private fun onStartDateSet(customDateButtonId: Int, year: Int, month: Int, dayOfMonth: Int) {
        startCalendar?.set(Calendar.YEAR, year)
        startCalendar?.set(Calendar.MONTH, month)
        startCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        // The end picker opens as soon as a start date is picked, so cancelling it leaves the
        // dates and the list unchanged.
        showEndDatePicker(customDateButtonId)
    }

    /**
     * Nothing is applied yet; clearAllPending makes the next Apply start from empty applied state.
     */
    private fun onClearAllClicked(view: View) {
        clearAllPending = true
        clearFilters()
    }

    /**
     * Like the checked-change handlers, these click handlers write the pending set, which Apply
     * copies into testTypeIds.
     */
    private fun onOfflineTestClicked(view: View) {
        // Click handlers are wired only when the test-type section is enabled, on top of the
        // checked-change listeners from createFilterSheet.
        if (offlineTestCheckBox!!.isChecked) pendingTestTypeIds.add(2) else pendingTestTypeIds.remove(2)
    }

    private fun onOnlineTestClicked(view: View) {
        if (onlineTestCheckBox!!.isChecked) pendingTestTypeIds.add(1) else pendingTestTypeIds.remove(1)
    }

    /**
     * Shows the course section and wires select-all, the selection counter, view more and a show
     * handler that restores applied course ids.
     */
    @SuppressLint("SetTextI18n")
    private fun setupCoursesFilter() {
        val layCourse = filterView?.findViewById<LinearLayout>(R.id.courses_layout)
        layCourse!!.visibility = View.VISIBLE

        val tvSelectAllCourses = filterView?.findViewById<TextView>(R.id.tv_courses_select_all)

        // The select-all label and allCoursesSelected are also updated by the adapter's
        // onAllSelectionChanged callback.
        tvSelectAllCourses?.setOnClickListener { onCoursesSelectAllClicked(tvSelectAllCourses, it) }
        courseAdapter?.setSelectionListener(object : FilterAdapter.SelectionListener {
            override fun onAllSelectionChanged(isAllSelected: Boolean) {
                allCoursesSelected = isAllSelected
                if (isAllSelected) {
                    tvSelectAllCourses?.text = getString(R.string.unselect_all)
                } else {
                    tvSelectAllCourses?.text = getString(R.string.select_all)
                }
            }

            override fun onSelectionCountChanged(selectedCount: Int) {
                coursesCountText?.text = TagUtils.formatCourseCount(requireContext(), selectedCount)
            }
        })

        coursesRecycler = filterView?.findViewById<RecyclerView>(R.id.rv_courses)
        coursesRecycler?.isNestedScrollingEnabled = false
        coursesRecycler?.adapter = courseAdapter

        coursesViewMore = filterView?.findViewById<TextView>(R.id.tv_courses_view_more_less)!!
        coursesViewMore!!.setOnClickListener { onCoursesViewMoreClicked(it) }

        // Replaces the show listener; if setupBatchesFilter runs afterwards, this handler is
        // replaced in turn.
        filterBottomSheet.setOnShowListener { dialog -> onCoursesSheetShown(tvSelectAllCourses, dialog) }
    }

    /**
     * Flag and label flip at once, while the adapter change is posted to the main thread's queue
     * and runs after this click returns.
     */
    private fun onCoursesSelectAllClicked(tvSelectAllCourses: TextView, view: View) {
        if (allCoursesSelected) {
            Handler().post { deselectAllCourses() }
            tvSelectAllCourses.text = getString(R.string.select_all)
            allCoursesSelected = false
        } else {
            Handler().post { selectAllCourses() }
            tvSelectAllCourses.text = getString(R.string.deselect_all)
            allCoursesSelected = true
        }
    }

    private fun selectAllCourses() {
        courseAdapter?.selectAll()
    }

    private fun deselectAllCourses() {
        courseAdapter?.deselectAll()
    }

    private fun onCoursesViewMoreClicked(view: View) {
        // The label decides the direction: it is compared with the literal "VIEW MORE", and either
        // way the adapter's expanded state toggles.
        if (coursesViewMore?.text.toString() == "VIEW MORE") {
            coursesViewMore?.text = getString(R.string.view_less)
        } else {
            coursesViewMore?.text = getString(R.string.view_more)
        }
        courseAdapter?.toggleExpanded()
    }

    /**
     * Runs each time the sheet opens: resets the adapter to the applied course ids, so unapplied
     * ticks from the last opening are lost.
     */
    private fun onCoursesSheetShown(tvSelectAllCourses: TextView?, dialog: DialogInterface) {
        if (allCoursesSelected) {
            tvSelectAllCourses?.text = getString(R.string.deselect_all)
        } else {
            tvSelectAllCourses?.text = getString(R.string.select_all)
        }

        courseAdapter?.clearSelection()
        courseAdapter?.setSelectedIds(selectedCourseIds)

        // A fully selected list is toggled to its other folded state on show.
        if (courseAdapter?.isAllSelected()!!) courseAdapter?.toggleExpanded()

        coursesViewMore?.text = getString(R.string.view_more)

        // The count shows the applied selection, not the adapter's previous one.
        coursesCountText?.text = TagUtils.formatCourseCount(requireContext(), selectedCourseIds.size)
    }

    /**
     * Same deferred pattern as the course version, on the batch adapter and allBatchesSelected.
     */
    private fun onBatchesSelectAllClicked(tvSelectAll: TextView, view: View) {
        if (allBatchesSelected) {
            Handler().post { deselectAllBatches() }
            tvSelectAll.text = getString(R.string.select_all)
            allBatchesSelected = false
        } else {
            Handler().post { selectAllBatches() }
            tvSelectAll.text = getString(R.string.deselect_all)
            allBatchesSelected = true
        }
    }

    private fun selectAllBatches() {
        batchAdapter?.selectAll()
    }

    private fun deselectAllBatches() {
        batchAdapter?.deselectAll()
    }

    /**
     * Same label-driven toggle as the course list.
     */
    private fun onBatchesViewMoreClicked(view: View) {
        if (batchesViewMore!!.text.toString() == "VIEW MORE") {
            batchesViewMore?.text = getString(R.string.view_less)
        } else {
            batchesViewMore?.text = getString(R.string.view_more)
        }
        batchAdapter?.toggleExpanded()
    }

    /**
     * Batch version of the show handler; it also re-checks the applied date range, which fires
     * onDateRangeChanged again.
     */
    private fun onBatchesSheetShown(tvSelectAll: TextView?, dialog: DialogInterface) {
        if (allBatchesSelected) {
            tvSelectAll?.text = getString(R.string.deselect_all)
        } else {
            tvSelectAll?.text = getString(R.string.select_all)
        }

        batchAdapter?.clearSelection()
        batchAdapter?.setSelectedIds(selectedBatchIds)

        if (batchAdapter?.isAllSelected()!!) batchAdapter?.toggleExpanded()

        // An id of 0 or -1 matches no branch of onDateRangeChanged, so the dates stay as they are.
        try {
            dateRangeGroup?.check(selectedDateRangeId)
        } catch (e: Exception) {
            Logger2.logException(e)
        }

        batchesViewMore?.text = getString(R.string.view_more)

        batchesCountText?.text = TagUtils.formatBatchCount(requireContext(), selectedBatchIds.size)
    }

    /**
     * Replaces the close handler set in createFilterSheet; both only dismiss the sheet.
     */
    private fun onCloseBatchFilter(view: View) {
        filterBottomSheet.dismiss()
    }

    /**
     * Runs from setupFilters and again on every showBatches, each time re-attaching listeners and
     * replacing the sheet's show and close handlers.
     */
    @SuppressLint("SetTextI18n", "InflateParams")
    private fun setupBatchesFilter() {
        val layBatches = filterView?.findViewById<LinearLayout>(R.id.batches_layout)
        layBatches!!.visibility = View.VISIBLE

        val tvSelectAll = filterView?.findViewById<TextView>(R.id.tv_select_all)
        tvSelectAll?.setOnClickListener { onBatchesSelectAllClicked(tvSelectAll, it) }

        batchAdapter?.setSelectionListener(object : FilterAdapter.SelectionListener {
            override fun onAllSelectionChanged(isAllSelected: Boolean) {
                allBatchesSelected = isAllSelected
                if (isAllSelected) {
                    tvSelectAll?.text = getString(R.string.unselect_all)
                } else {
                    tvSelectAll?.text = getString(R.string.select_all)
                }
            }

            override fun onSelectionCountChanged(selectedCount: Int) {
                batchesCountText?.text = TagUtils.formatBatchCount(requireContext(), selectedCount)
            }
        })

        batchesRecycler = filterView?.findViewById<RecyclerView>(R.id.rv_Batches)
        batchesRecycler?.isNestedScrollingEnabled = false
        batchesRecycler?.adapter = batchAdapter

        batchesViewMore = filterView?.findViewById<TextView>(R.id.tv_view_more_less)!!
        batchesViewMore!!.setOnClickListener { onBatchesViewMoreClicked(it) }

        filterBottomSheet.setOnShowListener { dialog -> onBatchesSheetShown(tvSelectAll, dialog) }

        closeButton?.setOnClickListener { onCloseBatchFilter(it) }
    }

    /**
     * Shows the date section, labels the sheet and presets, then restores the last applied range.
     */
    @SuppressLint("SetTextI18n")
    private fun setupDateFilter() {
        dateContainer?.visibility = View.VISIBLE

        // Must be set before the check call below so the restore recomputes startDate.
        dateRangeGroup?.setOnCheckedChangeListener { group, checkedId -> onDateRangeChanged(group, checkedId) }

        val btnOne = filterView?.findViewById<RadioButton>(R.id.radio_btn_one)
        val btnTwo = filterView?.findViewById<RadioButton>(R.id.radio_btn_two)
        val btnCustomDate = filterView?.findViewById<RadioButton>(R.id.radio_btn_three)

        val btnLast1Month = filterView?.findViewById<RadioButton>(R.id.radio_btn_1_month)
        val btnLast3Month = filterView?.findViewById<RadioButton>(R.id.radio_btn_3_months)

        headingText?.text = getString(R.string.filter)
        btnOne?.text = getString(R.string.last_7_days)
        btnTwo?.text = getString(R.string.last_14_days)
        btnLast1Month?.text = getString(R.string.last_1_month)
        btnLast3Month?.text = getString(R.string.last_3_months)
        btnCustomDate?.text = getString(R.string.custom_date)

        btnCustomDate?.setOnClickListener { onCustomDateClicked(it) }

        try {
            // Restores the static range id; this fires onDateRangeChanged, which sets startDate
            // from it.
            dateRangeGroup?.check(selectedDateRangeId)
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    /**
     * Each preset sets startDate to now minus a day count and leaves endDate null, so the range is
     * open-ended up to today. Example: radio_btn_1_month moves startCalendar 30 days back and
     * formats that day with dateFormat.
     */
    private fun onDateRangeChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            // The zero preset removes both bounds; ids with no branch here, including the custom
            // button, leave the dates unchanged.
            R.id.radio_btn_zero -> {
                startDate = null
                endDate = null
            }

            R.id.radio_btn_one -> {
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -7)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }

            R.id.radio_btn_two -> {
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -14)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }

            R.id.radio_btn_1_month -> {
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -30)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }

            R.id.radio_btn_3_months -> {
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -90)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }
        }
    }

    /**
     * Records the current batch selection in appliedBatchIds, opens the start picker with this
     * button's id, and dismisses the sheet, which restores the previously applied radio.
     */
    private fun onCustomDateClicked(view: View) {
        val ids = batchAdapter?.getSelectedIds()
        ids?.let { appliedBatchIds.addAll(it) }
        showStartDatePicker(view.id)
        filterBottomSheet.dismiss()
    }

    /**
     * Final step of the custom range: both dates come from the calendars, the custom button id
     * becomes the applied range so later sheet openings show it, and the fetch runs without Apply.
     */
    private fun onEndDateSet(customDateButtonId: Int, year: Int, month: Int, dayOfMonth: Int) {
        endCalendar?.set(Calendar.YEAR, year)
        endCalendar?.set(Calendar.MONTH, month)
        endCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        startDate = dateFormat?.format(startCalendar?.time)
        endDate = dateFormat?.format(endCalendar?.time)
        selectedDateRangeId = customDateButtonId
        setAdapterLoading(true)

        fetchFilteredAssignments()
    }

    private fun onCloseFilterSheet(view: View) {
        filterBottomSheet.dismiss()
    }

    private fun onOnlineTestToggled(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            pendingTestTypeIds.add(1)
        } else {
            pendingTestTypeIds.remove(1)
        }
    }

    /**
     * The start picker opens on today, allows any date from the epoch up to now, and passes the
     * custom button id on to the end picker.
     */
    private fun showStartDatePicker(customDateButtonId: Int) {
        val dateFragment = DatePickerFragment()
        dateFragment.setTitle(getString(R.string.start_date))

        val cal = Calendar.getInstance()
        dateFragment.setDate(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
        dateFragment.setMinDate(0)
        dateFragment.setMaxDate(System.currentTimeMillis())

        dateFragment.setOnDateSetListener { year, month, day ->
            onStartDateSet(customDateButtonId, year, month, day)
        }
        dateFragment.show(fragmentManager!!, DatePickerFragment.TAG)
    }

    /**
     * Null-safe, so calls before the adapter exists reach nothing.
     */
    private fun setAdapterLoading(isLoading: Boolean) {
        assignmentAdapter?.setLoading(isLoading)
    }

    /**
     * hasData true shows the list. Otherwise the empty view appears, the list stays visible only
     * while filters are active, and the message depends on the filters and on presenter's
     * submission-tab and parent-view flags.
     */
    @SuppressLint("SetTextI18n")
    private fun updateEmptyState(hasData: Boolean) {
        val b = binding
        if (hasData) {
            b.assignmentsRecycler.visibility = View.VISIBLE
            b.emptyState.root.visibility = View.GONE
        } else {
            b.emptyState.root.visibility = View.VISIBLE

            // Each hasActiveFilters call also resets the adapter's loading flag.
            if (hasActiveFilters())
                b.assignmentsRecycler.visibility = View.VISIBLE
            else
                b.assignmentsRecycler.visibility = View.GONE

            if (!hasActiveFilters()) {
                b.emptyState.emptyImage.setImageDrawable(Logger2.getDrawable(R.drawable.empty_state_drawable, context))
                // On the submission tab the student's name, or nothing, is prefixed to the
                // message.
                if (presenter.isSubmissionTab) {
                    b.emptyState.emptyText.text = (metaData?.name ?: "") + getString(R.string.has_not_sumitted_any_assignment)
                } else if (presenter.isParentView) {
                    b.emptyState.emptyText.text = getString(R.string.your_ward_has_not_assigned_assignment)
                } else {
                    b.emptyState.emptyText.text = getString(R.string.studentnotSubmittedAssignments)
                }
            } else {
                b.emptyState.emptyText.text = getString(R.string.your_filters_returned_no_results)
                b.emptyState.emptyImage.setImageDrawable(Logger2.getDrawable(R.drawable.filtered_empty_state, context))
            }
        }
    }

    /**
     * Shows the test-type section and adds click handlers alongside the checked-change listeners
     * already set in createFilterSheet.
     */
    private fun setupTestTypeFilters() {
        testTypeContainer?.visibility = View.VISIBLE
        offlineTestCheckBox?.setOnClickListener { onOfflineTestClicked(it) }
        onlineTestCheckBox?.setOnClickListener { onOnlineTestClicked(it) }
    }
}
