package utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import co.classplus.app.data.model.notices.history.Attachment

/** Files picked on the device: their kind by mime type, their paths and uris. */
object FileUtils {

    /**
     * A null mime, or one without the prefix, gives false.
     */
    fun isImage(mime: String?): Boolean = mime?.startsWith("image/") == true

    fun isVideo(mime: String?): Boolean = mime?.startsWith("video/") == true

    fun isAudio(mime: String?): Boolean = mime?.startsWith("audio/") == true

    /** The uris of the attachments that are device files, for a picker to show them as chosen. */
    fun toUris(attachments: List<Attachment>): List<Uri> = attachments.mapNotNull { it.pathUri }

    /** The file path behind [uri]: a file uri's path, a media content uri's file, else [uri] itself. */
    fun getRealPath(context: Context, uri: String): String {
        val parsed = Uri.parse(uri)
        return when (parsed.scheme) {
            "file" -> parsed.path
            "content" -> context.contentResolver.query(parsed, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
            else -> null
        } ?: uri
    }

    /** A new attachment for the device file behind [uri]. */
    fun toAttachment(uri: String, context: Context): Attachment = Attachment().apply { localPath = getRealPath(context, uri) }
}
