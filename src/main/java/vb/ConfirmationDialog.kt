/*
 * All four texts travel in the fragment's arguments, written by newInstance and read in
 * onCreateDialog, so they outlive recreation. The confirm listener is a plain field, set after
 * construction.
 */
package vb

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Asks the user to confirm: a title, a description, a cancel and a confirm button. */
class ConfirmationDialog : DialogFragment() {

    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * Not kept in the arguments. A dialog the system recreates has no listener until
     * setOnConfirmListener is called again, and until then confirm does nothing.
     */
    private var listener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment was created without arguments, that is, not through newInstance.
        val args = requireArguments()
        // Cancel has no handler, so it only dismisses; confirm dismisses and then notifies the
        // listener.
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(DESCRIPTION))
            .setNegativeButton(args.getString(CANCEL), null)
            .setPositiveButton(args.getString(CONFIRM)) { _, _ -> listener?.onConfirm() }
            .create()
    }

    companion object {
        private const val CANCEL = "cancel"
        private const val CONFIRM = "confirm"
        private const val TITLE = "title"
        private const val DESCRIPTION = "description"

        fun newInstance(cancel: String?, confirm: String?, title: String?, description: String?) = ConfirmationDialog().apply {
            arguments = Bundle().apply {
                putString(CANCEL, cancel)
                putString(CONFIRM, confirm)
                putString(TITLE, title)
                putString(DESCRIPTION, description)
            }
        }
    }
}
