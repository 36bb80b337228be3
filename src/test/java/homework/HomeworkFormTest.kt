/*
 * Tests the homework form for batch 11 against a tutor stub server started before each test.
 * open() builds HomeworkActivity for a new homework, or with an id to edit a stored one. tap()
 * clicks and then runs the main looper, so dialogs, toasts and server results land before the next
 * step. Started activities are completed by hand: the test reads the intent started for a result
 * and feeds back a result, or builds the started activity from that intent. The tests check the
 * stored homework rows, the toasts, the labels and the attachment counts.
 */
package homework

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity
import co.jones.fkuzu.R
import com.xprep.library.doodling.DoodleActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pickers.DatePickerFragment
import pickers.TimePickerFragment
import stubserver.Host
import stubserver.StubServer
import stubserver.StubServer.Companion.int
import stubserver.StubServer.Companion.str
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomeworkFormTest {
    private lateinit var server: StubServer
    private lateinit var host: HomeworkActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = Host.start("tutor")
    }

    @After
    fun tearDown() = server.stop()

    private fun open(homeworkId: Int? = null) {
        // Batch 11 is fixed; a null homeworkId opens an empty form for creating.
        host = Robolectric.buildActivity(HomeworkActivity::class.java, HomeworkActivity.intent(app, 11, homeworkId)).setup().get()
    }

    private fun <T : View> v(id: Int): T = host.findViewById(id)
    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Clicks a view in the latest dialog, which is the attach sheet.
     */
    private fun sheet(id: Int) = tap(ShadowDialog.getLatestDialog().findViewById(id))
    private fun count(id: Int) = v<RecyclerView>(id).adapter!!.itemCount
    /**
     * single() throws unless exactly one stored homework has this id.
     */
    private fun homework(id: Int) = server.rows("homeworks").single { it.int("id") == id }
    /**
     * The pickers live in the first fragment's child fragment manager. The cast and !! throw if
     * the tag has not been shown yet.
     */
    private fun dialog(tag: String) = (host.supportFragmentManager.fragments[0].childFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
    /**
     * Takes the last activity started for a result and returns RESULT_OK with the URIs under the
     * key. Reading nextStartedActivityForResult consumes that entry.
     */
    private fun pickerResult(key: String, uris: List<Uri>) = shadowOf(host).receiveResult(
        shadowOf(host).nextStartedActivityForResult.intent, RESULT_OK, Intent().putParcelableArrayListExtra(key, ArrayList(uris)))

    @Test
    fun createSendsTheHomeworkToTheServerOnceAndCloses() {
        open()
        v<EditText>(R.id.edt_topic).setText("Linear equations")
        tap(v(R.id.btn_save))
        // The stub holds only homework 31, so the created one gets id 32.
        val saved = homework(32)
        // Values are stored as strings, with true stored as "1".
        assertEquals(listOf("Linear equations", "11", "1", "1"), listOf("topic", "batchId", "allSelected", "sendSms").map { saved.str(it) })
        assertEquals("Homework 32 saved: Linear equations", ShadowToast.getTextOfLatestToast())
        // The form is gone: no second tap can create another.
        assertTrue(host.isFinishing)
        assertEquals(RESULT_OK, shadowOf(host).resultCode)
    }

    @Test
    fun saveUploadsTheAttachmentsFirst() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        open()
        // The file has fixed bytes, so the upload can be compared byte for byte.
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(byteArrayOf(0, 13, 10, 45, 45, -1)) }
        tap(v(R.id.tv_attach_files))
        sheet(R.id.tv_files)
        pickerResult("SELECTED_DOCS", listOf(Uri.fromFile(clip)))
        v<EditText>(R.id.edt_topic).setText("Ratios")
        tap(v(R.id.btn_save))
        val url = homework(32).getAsJsonArray("attachments").single().asJsonObject.str("url")!!
        // The attachment was uploaded to the stub server before the homework was saved with its
        // URL.
        assertTrue(url.startsWith(server.url))
        val uploads = (app as ClassplusApplication).component.uploadManager()
        // Downloads the file through the app's upload manager; blockingLast waits for the final
        // emission.
        assertArrayEquals(clip.readBytes(), uploads.downloadFile(uploads.accessToken, url).blockingLast().bytes())
    }

    @Test
    fun saveNamesTheFirstFault() {
        open()
        tap(v(R.id.btn_save))
        // Checks run in order and only the first fault is shown, starting with an empty topic.
        assertEquals("Topic name is required", ShadowToast.getTextOfLatestToast())
        v<EditText>(R.id.edt_topic).setText("Al")
        tap(v(R.id.btn_save))
        // A two-letter topic is still too short.
        assertEquals("Topic name should be more than 2 characters", ShadowToast.getTextOfLatestToast())

        // Start two days on, after the default deadline a day on.
        v<EditText>(R.id.edt_topic).setText("Algebra")
        tap(v(R.id.ll_start_date))
        val start = Calendar.getInstance().apply { add(Calendar.DATE, 2) }
        (dialog(DatePickerFragment.TAG) as DatePickerDialog).run {
            // Calendar months are zero-based, as DatePickerDialog.updateDate expects.
            updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH))
            tap(getButton(BUTTON_POSITIVE))
        }
        (dialog(TimePickerFragment.TAG) as TimePickerDialog).run {
            // Picking the date opens the time picker; 10:00 is set for the start.
            updateTime(10, 0)
            tap(getButton(BUTTON_POSITIVE))
        }
        tap(v(R.id.btn_save))
        assertEquals("Submission deadline should be after start date and time", ShadowToast.getTextOfLatestToast())
        // Nothing is written; the store still holds only homework 31.
        assertEquals(1, server.rows("homeworks").size)
    }

    @Test
    fun editFillsTheFormAndSavesAnUpdate() {
        open(31)
        assertEquals("Quadratic equations worksheet", v<EditText>(R.id.edt_topic).text.toString())
        assertEquals("1 students", v<TextView>(R.id.tv_selected_students).text.toString())
        // Stored toggles, the SMS one over the org's setting.
        assertEquals(listOf(true, false, false), listOf(R.id.switch_late_submission, R.id.switch_notify_after_deadline, R.id.switch_send_sms).map { v<SwitchCompat>(it).isChecked })
        // The stored homework has one image, one video and one audio attachment.
        assertEquals(listOf(1, 1, 1), listOf(R.id.rv_image_attachments, R.id.rv_video_attachments, R.id.rv_audio_attachments).map { count(it) })
        assertEquals("Save changes", v<TextView>(R.id.btn_save).text.toString())

        v<EditText>(R.id.edt_topic).setText("Quadratic equations, part 2")
        tap(v(R.id.btn_save))
        val saved = homework(31)
        // The deadline keeps its stored value, and SMS stays off because it was stored that way.
        assertEquals(listOf("Quadratic equations, part 2", "1894060800000", "0"), listOf("topic", "submissionDate", "sendSms").map { saved.str(it) })
        // Existing attachments keep their ids when saved, in this order.
        assertEquals(listOf(501, 503, 502), saved.getAsJsonArray("attachments").map { it.asJsonObject.int("id") })
    }

    @Test
    fun cancelledDeadlinePickerKeepsTheStoredDeadline() {
        open(31)
        tap(v(R.id.tv_deadline_date))
        // Cancelling the date picker must leave the deadline unchanged.
        dialog(DatePickerFragment.TAG).cancel()
        v<EditText>(R.id.edt_topic).setText("Quadratic equations, part 2")
        tap(v(R.id.btn_save))
        // The saved deadline equals the stored one.
        assertEquals(listOf("Quadratic equations, part 2", "1894060800000"), listOf("topic", "submissionDate").map { homework(31).str(it) })
    }

    @Test
    fun studentSelectionSetsTheLabelAndIsKept() {
        open()
        assertEquals("All students", v<TextView>(R.id.tv_selected_students).text.toString())
        tap(v(R.id.ll_students))
        val request = shadowOf(host).nextStartedActivityForResult
        // The selection screen is built from the started intent, and list position 1 is clicked.
        val select = Robolectric.buildActivity(SelectHomeworkStudentActivity::class.java, request.intent).setup().get()
        select.findViewById<ListView>(R.id.list_view).performItemClick(null, 1, 0)
        tap(select.findViewById(R.id.btn_done))
        // Its result intent is fed back as the form's result.
        shadowOf(host).receiveResult(request.intent, RESULT_OK, shadowOf(select).resultIntent)
        assertEquals("1 students", v<TextView>(R.id.tv_selected_students).text.toString())
        v<EditText>(R.id.edt_topic).setText("Ratios")
        tap(v(R.id.btn_save))
        // Reopening homework 32 shows that the selection was stored with it.
        open(32)
        assertEquals("1 students", v<TextView>(R.id.tv_selected_students).text.toString())
    }

    @Test
    fun pickedPhotoGoesThroughTheDoodleEditorIntoTheImages() {
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)
        open()
        tap(v(R.id.tv_attach_files))
        sheet(R.id.tv_camera_images)
        // The picked photo is not added at once; the form first starts the doodle editor for a
        // result.
        pickerResult("SELECTED_PHOTOS", listOf(Uri.fromFile(File(app.filesDir, "board.jpg"))))
        val request = shadowOf(host).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(DoodleActivity::class.java, request.intent).setup().get()
        tap(editor.findViewById(R.id.btn_done))
        // The image is added only once the editor's result comes back.
        shadowOf(host).receiveResult(request.intent, RESULT_OK, shadowOf(editor).resultIntent)
        assertEquals(1, count(R.id.rv_image_attachments))
    }

    @Test
    fun attachingStopsAtTwentyFiles() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        open()
        tap(v(R.id.tv_attach_files))
        sheet(R.id.tv_files)
        // Twenty picked files fill the video list.
        pickerResult("SELECTED_DOCS", (1..20).map { Uri.fromFile(File(app.filesDir, "clip$it.mp4")) })
        assertEquals(20, count(R.id.rv_video_attachments))
        tap(v(R.id.tv_attach_files))
        assertEquals("You can't add more than 20 files", ShadowToast.getTextOfLatestToast())
        // The latest dialog is the first attach sheet, which has already closed, so no new sheet
        // opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
