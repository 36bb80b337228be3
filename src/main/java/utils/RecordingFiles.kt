package utils

import android.content.Context
import android.os.Environment
import java.io.File

/** Where voice recordings are written. */
object RecordingFiles {

    /** A new file in the app's music folder; null when external storage is not available. */
    fun recordingFile(context: Context): File? =
        context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.let { File(it, "recording_${System.currentTimeMillis()}.m4a") }
}
