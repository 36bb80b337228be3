/*
 * Wraps DatePickerDialog in a DialogFragment. The caller sets the title, starting date, bounds and
 * listener through the setters before showing it, and onCreateDialog builds the dialog from those
 * fields. The picked date reaches the listener as year, 0-based month and day. The settings are
 * plain fields and are not written to saved state.
 */
package pickers

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/** A date picker dialog; month is 0-based, as in Calendar. */
class DatePickerFragment : DialogFragment() {

    fun interface OnDateSetListener {
        fun onDateSet(year: Int, month: Int, dayOfMonth: Int)
    }

    private var title: String? = null
    /**
     * This defaults to the current date, and setDate changes only its year, month and day. Month 0
     * is January, so setDate(y, 1, 3) opens on the third of February.
     */
    private var date: Calendar = Calendar.getInstance()
    private var minDate: Long? = null
    private var maxDate: Long? = null
    private var listener: OnDateSetListener? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setDate(year: Int, month: Int, dayOfMonth: Int) {
        date.set(year, month, dayOfMonth)
    }

    fun setMinDate(millis: Long) {
        minDate = millis
    }

    fun setMaxDate(millis: Long) {
        maxDate = millis
    }

    fun setOnDateSetListener(listener: OnDateSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth -> listener?.onDateSet(year, month, dayOfMonth) },
            date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)
        )
        title?.let { dialog.setTitle(it) }
        // Each bound is applied only if its setter was called; null leaves the picker's own limit
        // in place.
        minDate?.let { dialog.datePicker.minDate = it }
        maxDate?.let { dialog.datePicker.maxDate = it }
        return dialog
    }

    companion object {
        const val TAG = "DatePickerFragment"
    }
}
