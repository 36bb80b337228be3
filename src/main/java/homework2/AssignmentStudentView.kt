package homework2

import androidx.annotation.StringRes
import co.classplus.app.data.model.homework.AssignmentStudentDetailModel.AssignmentStudentDetail
import co.classplus.app.ui.base.MvpView

/** The screen of one student's submission of a homework. */
interface AssignmentStudentView : MvpView {
    fun showMessage(@StringRes message: Int)
    /**
     * Called again after each reload, so it must redraw everything.
     */
    fun showAssignmentDetail(detail: AssignmentStudentDetail)
    /**
     * A status change went through.
     */
    fun showStatusUpdated()

    /** Offers to load the detail again after it failed. */
    fun showRetryView()
}
