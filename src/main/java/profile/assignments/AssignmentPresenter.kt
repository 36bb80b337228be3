package profile.assignments

import cj.SchedulerProvider
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.ui.base.BasePresenter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import k7.DataResponse
import k7.UploadManager
import utils.TagUtils
import javax.inject.Inject

/**
 * Loads a user's assignment list for the tab. A tab's category is the list type it shows:
 * [LIST_ALL] (every assignment given to the user) or [LIST_SUBMITTED] (those the user submitted).
 */
class AssignmentPresenter<V : AssignmentView> @Inject constructor(
    uploadManager: UploadManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(uploadManager, schedulerProvider, compositeDisposable) {

    /**
     * False while no view or tab is attached.
     */
    val isSubmissionTab: Boolean
        get() = view?.getTab()?.tabCategory == LIST_SUBMITTED

    /** A parent is looking at the ward's tab. */
    val isParentView: Boolean
        get() = isParent()

    /** Loads the list of all assignments on a tab that shows it, with the filter choices. */
    fun fetchAssignments(userId: Int, dashboardListType: Int) {
        // Each fetch acts only on its own kind of tab, so calling both for one tab loads it once.
        if (!isSubmissionTab) loadTab(userId, dashboardListType)
    }

    /** Loads the submitted list on the submissions tab, with the filter choices. */
    fun fetchSubmissions(userId: Int, dashboardListType: Int) {
        if (isSubmissionTab) loadTab(userId, dashboardListType)
    }

    /** The tab's list without filters. */
    fun refreshList(userId: Int, tabCategory: Int) {
        // The tab category is sent as the list type, LIST_ALL or LIST_SUBMITTED.
        load(uploadManager.getAssignments(uploadManager.accessToken, userId, tabCategory)) { view?.showAssignments(it) }
    }

    fun fetchFilteredAssignments(
        userId: Int,
        tabCategory: Int,
        batchIds: Set<Int>,
        courseIds: Set<Int>,
        fromDate: String?,
        toDate: String?,
        submissionStatus: Set<Int>
    ) {
        // Each set is sent as one joined value; fromDate and toDate go as given and may be null.
        val call = uploadManager.getAssignments(
            uploadManager.accessToken, userId, tabCategory, TagUtils.join(batchIds), TagUtils.join(courseIds),
            fromDate, toDate, TagUtils.join(submissionStatus)
        )
        load(call) { view?.showFilteredAssignments(it) }
    }

    /**
     * Three separate requests: the list, then the batch and course filter choices, each retried on
     * its own.
     */
    private fun loadTab(userId: Int, listType: Int) {
        refreshList(userId, listType)
        val token = uploadManager.accessToken
        subscribe(uploadManager.getUserBatches(token, userId)) { view?.showBatches(it.data) }
        subscribe(uploadManager.getUserCourses(token, userId)) { view?.showCourses(it.data) }
    }

    /** Shows a list answer; an empty one also ends the list. */
    private fun load(call: Observable<DataResponse<ArrayList<AssignmentModel>>>, show: (ArrayList<AssignmentModel>) -> Unit) {
        // Only list loads start the refresh indicator; the batch and course loads do not.
        view?.startRefreshing()
        subscribe(call) {
            show(it.data)
            // The view gets the empty list first, then the end signal.
            if (it.data.isEmpty()) view?.onAssignmentsEnd()
        }
    }

    /** Every call ends with the loaders hidden; a failure is retried as the same call, with its arguments. */
    private fun <T : Any> subscribe(call: Observable<T>, onAnswer: (T) -> Unit): Unit = call(call, { subscribe(call, onAnswer) }, {
        view?.stopRefreshing()
        view?.hideLoading()
    }, onAnswer)

    companion object {
        const val LIST_ALL = 2
        const val LIST_SUBMITTED = 3
    }
}
