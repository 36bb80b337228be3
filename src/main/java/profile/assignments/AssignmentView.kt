package profile.assignments

import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.classplus.app.ui.base.MvpView

/** The assignments tab as its presenter drives it. */
interface AssignmentView : MvpView {
    /** The tab being shown (BaseFragment provides it). */
    fun getTab(): Tab?

    fun showAssignments(assignments: ArrayList<AssignmentModel>)
    /**
     * The answer to a filtered fetch; an empty one is followed by onAssignmentsEnd.
     */
    fun showFilteredAssignments(assignments: ArrayList<AssignmentModel>)

    /** The list came back with nothing in it. */
    fun onAssignmentsEnd()

    /**
     * The filter choices, loaded together with the tab's unfiltered list.
     */
    fun showBatches(batches: ArrayList<BatchProgressModel>)
    fun showCourses(courses: ArrayList<CourseModel>)
    /**
     * Called before each list request; stopRefreshing runs after every request, whether it was
     * answered or not.
     */
    fun startRefreshing()
    fun stopRefreshing()

    /** Loads the tab's list again, unfiltered. */
    fun refreshAssignments()
}
