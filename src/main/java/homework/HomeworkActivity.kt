package homework

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.network.retrofit.RetrofitException
import co.jones.fkuzu.R
import filepicker.FilePicker
import k7.HomeworkSettings
import javax.inject.Inject

/**
 * Hosts the homework form for a batch: new, or the given homework in edit mode. It loads the
 * batch's settings (and the homework) first, uploads the form's files and saves what it hands over,
 * closing once saved, and passes the pickers' results (they are launched on this activity) to the form.
 */
class HomeworkActivity : AppCompatActivity(), HomeworkCreateUpdateFragment.OnHomeworkSaveListener {

    @Inject
    lateinit var vmFactory: ViewModelProvider.Factory

    private lateinit var viewModel: HomeworkViewModel

    /**
     * Edit mode follows from the extra's presence alone, whatever its value.
     */
    private val isEdit get() = intent.hasExtra(EXTRA_HOMEWORK_ID)
    /**
     * Valid only once showForm has run; before that the lookup is null and the cast throws.
     */
    private val form get() = supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeworkCreateUpdateFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_fragment_host)
        // vmFactory is set by the injection just above. The view model outlives recreation, so the
        // loaded settings stay.
        viewModel = ViewModelProvider(this, vmFactory).get(HomeworkViewModel::class.java)
        // After a recreate the fragment manager restores the form, so nothing is loaded again.
        if (savedInstanceState != null) return
        // 0 when the extra is missing.
        val batchId = intent.getIntExtra(EXTRA_BATCH_ID, 0)
        // Settings come first, since the form needs the batch code and student count. In edit mode
        // the homework is loaded after them.
        viewModel.loadSettings(batchId, { settings ->
            if (isEdit) viewModel.loadHomework(intent.getIntExtra(EXTRA_HOMEWORK_ID, 0), { showForm(it, settings, batchId) }, ::showError)
            else showForm(null, settings, batchId)
        }, ::showError)
    }

    /**
     * commitNow, so the form getter finds the fragment right after this returns.
     */
    private fun showForm(homework: AssignmentDetail?, settings: HomeworkSettings, batchId: Int) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, HomeworkCreateUpdateFragment.newInstance(homework, settings.batchCode, isEdit, settings.totalStudents, batchId))
            .commitNow()
    }

    /**
     * Uploads the form's files still on the device, then sends the homework with its attachments:
     * a new one, or an update in edit mode. Once saved, says so and closes with RESULT_OK.
     */
    override fun onHomeworkSave(model: AssignmentDetail?) {
        // Uploads first: the attachments are read only after every local file has had its uploaded
        // entry handed to the form.
        viewModel.upload(form.getAllLocalPaths(), form::updateAttachmentItem, {
            // The form must hand over a model. A null one throws here, after the uploads.
            model!!.attachments = form.getAllAttachments()
            viewModel.save(model, isEdit, {
                Toast.makeText(this, getString(R.string.homework_saved, it.id, it.topic), Toast.LENGTH_SHORT).show()
                // Lets the caller tell that a homework was saved.
                setResult(RESULT_OK)
                finish()
            }, ::showError)
        }, ::showError)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the pickers' request codes go to the form; other results stay with the activity.
        if (requestCode == FilePicker.REQUEST_CODE_PHOTO || requestCode == FilePicker.REQUEST_CODE_DOC) {
            form.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showError(e: RetrofitException) = Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()

    companion object {
        const val EXTRA_BATCH_ID = "extra_batch_id"
        const val EXTRA_HOMEWORK_ID = "extra_homework_id"

        /** Opens the form for the batch; with [homeworkId], that homework in edit mode. */
        fun intent(context: Context, batchId: Int, homeworkId: Int? = null): Intent =
            Intent(context, HomeworkActivity::class.java).putExtra(EXTRA_BATCH_ID, batchId).apply {
                // Without a homeworkId the extra is left out, and that is what opens a new form.
                homeworkId?.let { putExtra(EXTRA_HOMEWORK_ID, it) }
            }
    }
}
