/*
 * Wraps TimePickerDialog in a DialogFragment. setInitialTime and setOnTimeSetListener store plain
 * fields before the dialog is shown, onCreateDialog builds the dialog from them, and the chosen
 * hour and minute go to the listener.
 */
package pickers

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** A time picker dialog; hour is 0-23. */
class TimePickerFragment : DialogFragment() {

    fun interface OnTimeSetListener {
        fun onTimeSet(hourOfDay: Int, minute: Int)
    }

    /**
     * Without setInitialTime, the dialog opens at 0:00 in 12-hour mode.
     */
    private var hourOfDay = 0
    private var minute = 0
    private var is24HourView = false
    private var listener: OnTimeSetListener? = null

    fun setInitialTime(hourOfDay: Int, minute: Int, is24HourView: Boolean) {
        this.hourOfDay = hourOfDay
        this.minute = minute
        this.is24HourView = is24HourView
    }

    fun setOnTimeSetListener(listener: OnTimeSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        TimePickerDialog(requireContext(), { _, hour, minute -> listener?.onTimeSet(hour, minute) }, hourOfDay, minute, is24HourView)

    companion object {
        const val TAG = "TimePickerFragment"
    }
}
