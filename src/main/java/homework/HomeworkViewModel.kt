package homework

import android.content.Context
import android.content.pm.PackageManager
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import cj.SchedulerProvider
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.data.network.retrofit.RetrofitException
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import k7.DataResponse
import k7.HomeworkSettings
import k7.UploadManager
import java.util.Calendar
import javax.inject.Inject

/**
 * The homework form's state, shared by the host activity and the form: the batch and its
 * homework settings, and the calls that load them, upload the attachments and save the homework.
 */
class HomeworkViewModel @Inject constructor(
    private val context: Context,
    private val uploadManager: UploadManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : ViewModel() {

    /**
     * loadSettings doesn't fill this. createHomework puts it into the path as it stands.
     */
    var batchId = ""
    /**
     * Defaults until loadSettings answers: no start date, no recording, no batch code.
     */
    var settings = HomeworkSettings()

    val hasStartDate: Boolean
        get() = settings.hasStartDate

    /** Whether voice recording is offered, as a yes/no value. */
    val recording: Int
        get() = settings.recording

    /** The mime type that the file name's extension stands for; null when unknown. */
    fun getMimeType(url: String?): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(url?.substringAfterLast('.', "")?.lowercase())

    /** Whether [calendar]'s day at [hour]:[minute] is the current minute. */
    fun isTimeCurrent(calendar: Calendar, hour: Int, minute: Int): Boolean {
        // Compares year and day of year, so the same date in another year never matches. Seconds
        // are ignored.
        val now = Calendar.getInstance()
        return calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&
            hour == now.get(Calendar.HOUR_OF_DAY) && minute == now.get(Calendar.MINUTE)
    }

    /** Those of [permissions] not granted yet. */
    fun getMissingPermissions(vararg permissions: String): Array<String> =
        permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }.toTypedArray()

    /**
     * Keeps the settings for the getters here before handing them on.
     */
    fun loadSettings(batchId: Int, onLoaded: (HomeworkSettings) -> Unit, onError: (RetrofitException) -> Unit) =
        call(uploadManager.getHomeworkSettings(uploadManager.accessToken, batchId), { settings = it; onLoaded(it) }, onError)

    /**
     * Only handed on; the homework isn't kept here.
     */
    fun loadHomework(id: Int, onLoaded: (AssignmentDetail) -> Unit, onError: (RetrofitException) -> Unit) =
        call(uploadManager.getHomework(uploadManager.accessToken, id), onLoaded, onError)

    /** Uploads the files at [paths] one after another, handing over each uploaded one; [onDone] after the last. */
    fun upload(paths: List<String>, onUploaded: (Attachment) -> Unit, onDone: () -> Unit, onError: (RetrofitException) -> Unit) {
        // An empty list finishes at once, so a form without local files saves straight away.
        if (paths.isEmpty()) return onDone()
        // Three paths run as three calls in order, each starting after the previous answer. A
        // failure stops the rest, and onDone never runs.
        call(uploadManager.uploadAttachment(uploadManager.accessToken, paths[0]), {
            // Ties the uploaded entry to the file it came from.
            it.localPath = paths[0]
            onUploaded(it)
            upload(paths.drop(1), onUploaded, onDone, onError)
        }, onError)
    }

    /** Creates the homework in the batch, or updates it in place when [isEdit]. */
    fun save(homework: AssignmentDetail, isEdit: Boolean, onSaved: (AssignmentDetail) -> Unit, onError: (RetrofitException) -> Unit) = call(
        if (isEdit) uploadManager.updateHomework(uploadManager.accessToken, homework.id, homework)
        else uploadManager.createHomework(uploadManager.accessToken, batchId, homework),
        onSaved, onError
    )

    /**
     * Hands only DataResponse.data to onDone. Any error arrives as a RetrofitException.
     */
    private fun <T> call(observable: Observable<DataResponse<T>>, onDone: (T) -> Unit, onError: (RetrofitException) -> Unit) {
        compositeDisposable.add(observable.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ onDone(it.data) }, { onError(RetrofitException.from(it)) }))
    }

    /**
     * clear disposes the running calls but leaves the container usable.
     */
    override fun onCleared() = compositeDisposable.clear()
}
