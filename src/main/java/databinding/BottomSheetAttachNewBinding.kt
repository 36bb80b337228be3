package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of bottom_sheet_attach_new, the homework's attach sheet. */
class BottomSheetAttachNewBinding private constructor(private val rootView: View) : ViewBinding {
    val b: View = rootView.findViewById(R.id.b)
    val c: View = rootView.findViewById(R.id.c)
    val e: View = rootView.findViewById(R.id.e)
    val f: View = rootView.findViewById(R.id.f)
    val g: View = rootView.findViewById(R.id.g)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = BottomSheetAttachNewBinding(inflater.inflate(R.layout.bottom_sheet_attach_new, null, false))
    }
}
