package co.classplus.app.data.model.notices.history

import android.net.Uri
import java.io.File

/** A file of a homework: uploaded ([url]) or still on the device ([localPath]); [id] is -1 until the server gives one. */
class Attachment {
    var id = -1
    var url = ""
    /**
     * An empty path means there is no device file, and pathUri then gives null.
     */
    var localPath = ""

    /** The device file's uri, as the pickers hand it; null for an uploaded file. */
    val pathUri: Uri?
        get() = if (localPath.isEmpty()) null else Uri.fromFile(File(localPath))
}
