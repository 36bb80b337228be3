/*
 * Holds the root of bottom_sheet_dialog and its close button, found once at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of bottom_sheet_dialog, the homework form's options sheet. */
class BottomSheetDialogBinding private constructor(private val rootView: View) : ViewBinding {
    val btnClose: View = rootView.findViewById(R.id.btn_close)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * No parent is given, so the caller attaches the root, for example as the sheet's content.
         */
        fun inflate(inflater: LayoutInflater) = BottomSheetDialogBinding(inflater.inflate(R.layout.bottom_sheet_dialog, null, false))
    }
}
