/*
 * Tests the screen for one student's submission to homework 31, against a tutor stub server
 * started before each test. open() builds AssignmentStudentActivity with the homework and student
 * ids and returns the fragment container, whose views the tests read. The tests cover the title,
 * the student line and the file names, a reminder toast, storing a status, and the error dialog
 * with retry for a student who has no submission. The last test builds the presenter directly to
 * check two string helpers.
 */
package homework2

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cj.SchedulerProvider
import co.jones.fkuzu.R
import io.reactivex.disposables.CompositeDisposable
import k7.UploadManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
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

@RunWith(RobolectricTestRunner::class)
class AssignmentStudentTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Host.start("tutor")
    }

    @After
    fun tearDown() = server.stop()

    private fun open(studentId: Int): View {
        val intent = Intent(RuntimeEnvironment.getApplication(), AssignmentStudentActivity::class.java)
            .putExtra(AssignmentStudentFragment.EXTRA_HOMEWORK_ID, 31).putExtra(AssignmentStudentFragment.EXTRA_STUDENT_ID, studentId)
        // The fragment container is returned so each test can find the screen's views in it.
        return Robolectric.buildActivity(AssignmentStudentActivity::class.java, intent).setup().get().findViewById(R.id.fragment_container)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheSubmissionWithItsFileNames() {
        val view = open(201)
        assertEquals("Quadratic equations worksheet", view.text(R.id.tv_title))
        // The student line is the name, a middle dot, then the submission status.
        assertEquals("Ravi Kumar · SUBMITTED", view.text(R.id.tv_student))
        val files = view.findViewById<LinearLayout>(R.id.ll_attachments)
        assertEquals(listOf("ravi-worksheet.pdf", "ravi-page2.jpg"), (0 until files.childCount).map { files.getChildAt(it).text(R.id.tv_file_name) })
    }

    @Test
    fun remindShowsTheServersMessage() {
        open(202).findViewById<View>(R.id.btn_remind).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Reminder sent to Sara Thomas for Quadratic equations worksheet", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun statusActionIsStoredAndShown() {
        val view = open(201)
        // The child index is the CHECKED constant's ordinal, so the status buttons must be laid
        // out in enum order.
        view.findViewById<LinearLayout>(R.id.ll_status_actions).getChildAt(hs.StatusType.CHECKED.ordinal).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The new status is written to the first stored submission, which belongs to student 201.
        assertEquals("CHECKED", server.rows("homeworkSubmissions")[0]["status"].asString)
        assertEquals("Ravi Kumar · CHECKED", view.text(R.id.tv_student))
    }

    @Test
    fun unknownStudentShowsErrorAndRetryView_retryLoadsOnceKnown() {
        // Student 999 has no submission, so an error dialog is shown and a retry button appears.
        val view = open(999)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No submission of homework 31 by student 999", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btn_retry).visibility)

        // A copy of the second submission, with studentId 999, gives the retry something to find.
        server.table("homeworkSubmissions").add(server.rows("homeworkSubmissions")[1].deepCopy().apply { addProperty("studentId", 999) })
        // The dialog's positive button retries. Once the load succeeds, the retry button is hidden
        // again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Sara Thomas · PENDING", view.text(R.id.tv_student))
        assertEquals(View.GONE, view.findViewById<View>(R.id.btn_retry).visibility)
    }

    @Test
    fun fileNameAndThumbnailUrl() {
        // The presenter is built without any view, so the string helpers are tested on their own.
        val presenter = AssignmentStudentPresenter<AssignmentStudentView>(UploadManager(RuntimeEnvironment.getApplication()), SchedulerProvider(), CompositeDisposable())
        // getFileName keeps the text after the last slash, or the whole string when there is none.
        assertEquals("c.pdf", presenter.getFileName("a/b/c.pdf"))
        assertEquals("c.pdf", presenter.getFileName("c.pdf"))
        // The blur and size transformation goes in right after "upload/".
        assertEquals("http://h/upload/w_300,h_300,e_blur:500/v1/x.jpg", presenter.getThumbnailUrl("http://h/upload/v1/x.jpg"))
        // Without "upload/" the transformation goes in at index 6.
        assertEquals("http:/w_300,h_300,e_blur:500//h/x.jpg", presenter.getThumbnailUrl("http://h/x.jpg"))
    }
}
