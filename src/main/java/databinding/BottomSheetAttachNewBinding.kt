/*
 * Holds the root of bottom_sheet_attach_new and its views, each found once when the binding is
 * made. A missing id fails at construction, because the fields are non-null.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of bottom_sheet_attach_new, the homework's attach sheet. */
class BottomSheetAttachNewBinding private constructor(private val rootView: View) : ViewBinding {
    val ivClose: View = rootView.findViewById(R.id.iv_close)
    val tvFiles: View = rootView.findViewById(R.id.tv_files)
    val tvCameraImages: View = rootView.findViewById(R.id.tv_camera_images)
    val tvRecordAudio: View = rootView.findViewById(R.id.tv_record_audio)
    val tvCancel: View = rootView.findViewById(R.id.tv_cancel)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflated without a parent, so the root's XML layout parameters apply only once it is
         * attached.
         */
        fun inflate(inflater: LayoutInflater) = BottomSheetAttachNewBinding(inflater.inflate(R.layout.bottom_sheet_attach_new, null, false))
    }
}
