/*
 * Shows one student's submission of a homework and lets the user remind the student or set the
 * submission's status. The homework and student ids come from the fragment's arguments, and every
 * click passes them to the presenter, which answers through the view methods. The presenter must
 * be injected and attached before any click or load, and it is detached when the view goes away. A
 * status change reloads the detail, so the screen shows what the server now holds.
 */
package homework2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import base.BaseFragment
import co.classplus.app.data.model.homework.AssignmentStudentDetailModel.AssignmentStudentDetail
import co.jones.fkuzu.R
import hs.StatusType
import utils.ImageUtils
import javax.inject.Inject

/** One student's submission of a homework: its files, a reminder to the student and a button per status. */
class AssignmentStudentFragment : BaseFragment(), AssignmentStudentView {

    @Inject
    lateinit var presenter: Retryable<AssignmentStudentView>

    /**
     * Read from the arguments on each use; a missing id yields 0.
     */
    private val homeworkId get() = requireArguments().getInt(EXTRA_HOMEWORK_ID)
    private val studentId get() = requireArguments().getInt(EXTRA_STUDENT_ID)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_assignment_student, container, false)

    override fun onViewCreated(view: View) {
        // Injection must happen before the presenter is used below.
        activityComponent().inject(this)
        presenter.attachView(this)
        view.findViewById<View>(R.id.btn_remind).setOnClickListener { presenter.remindStudent(homeworkId, studentId) }
        view.findViewById<View>(R.id.btn_retry).setOnClickListener { presenter.loadDetail(homeworkId, studentId) }
        val actions = view.findViewById<LinearLayout>(R.id.ll_status_actions)
        // One button per status, in declaration order, labelled with the constant's name.
        StatusType.values().forEach { status ->
            actions.addView(Button(requireContext()).apply {
                text = status.name
                setOnClickListener { presenter.updateStatus(homeworkId, studentId, status) }
            })
        }
        presenter.loadDetail(homeworkId, studentId)
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun showAssignmentDetail(detail: AssignmentStudentDetail) {
        val root = requireView()
        // A successful load hides the retry button that an earlier failure may have shown.
        root.findViewById<View>(R.id.btn_retry).visibility = View.GONE
        root.findViewById<TextView>(R.id.tv_title).text = detail.homeworkTitle
        root.findViewById<TextView>(R.id.tv_student).text = getString(R.string.hw_student_status, detail.studentName, detail.status)
        val files = root.findViewById<LinearLayout>(R.id.ll_attachments)
        // Cleared first, so a reload (for example after a status change) does not list the files
        // twice.
        files.removeAllViews()
        // Null attachments leave the list empty.
        detail.attachments.orEmpty().forEach { url ->
            val row = layoutInflater.inflate(R.layout.item_homework_student_file, files, false)
            row.findViewById<TextView>(R.id.tv_file_name).text = presenter.getFileName(url)
            ImageUtils.loadImage(row.findViewById(R.id.iv_thumbnail), presenter.getThumbnailUrl(url), requireContext().getDrawable(R.drawable.hw_student_thumbnail))
            files.addView(row)
        }
    }

    /** Says so and shows the status as the server now holds it. */
    override fun showStatusUpdated() {
        showMessage(R.string.hw_student_status_updated)
        presenter.loadDetail(homeworkId, studentId)
    }

    override fun showRetryView() {
        requireView().findViewById<View>(R.id.btn_retry).visibility = View.VISIBLE
    }

    companion object {
        const val EXTRA_HOMEWORK_ID = "extra_homework_id"
        const val EXTRA_STUDENT_ID = "extra_student_id"
    }
}
