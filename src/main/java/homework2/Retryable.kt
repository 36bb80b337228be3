package homework2

import android.os.Bundle
import hs.StatusType

/** The presenter of a student's submission, as its screen reaches it. */
interface Retryable<V : AssignmentStudentView> {
    var mediaUrl: String?
    val count: Int

    fun attachView(view: V?)
    fun detachView()

    /** Runs again the call that [flag] names, with the ids kept in [bundle]. */
    fun retry(bundle: Bundle?, flag: String?)

    fun loadDetail(homeworkID: Int, stID: Int)
    /**
     * Sets the student's submission to [statusType].
     */
    fun updateStatus(homeworkID: Int, stID: Int, statusType: StatusType)
    /**
     * Sends the student a reminder for this homework.
     */
    fun remindStudent(homeworkID: Int, stID: Int)

    /** The part of [url] after its last "/". */
    fun getFileName(url: String): String

    /** The part of [responseUrl] from its last "." in the last path segment; "" if none. */
    fun getFileExtension(responseUrl: String): String

    /** [imagePath] with a blurred 300x300 transformation after its "upload/" segment. */
    fun getThumbnailUrl(imagePath: String): String
}
