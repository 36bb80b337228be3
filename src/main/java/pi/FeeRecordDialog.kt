package pi

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import co.jones.fkuzu.R

/** Tells that a payment record needs a fee record, and there is none yet. */
class FeeRecordDialog : DialogFragment() {

    /**
     * Only informs: OK just closes it, and nothing is reported back to the caller.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.add_payment_record)
            .setMessage(R.string.create_fee_record_first)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        // The tag to show it under and find it again in the fragment manager.
        const val TAG = "FeeRecordDialog"
    }
}
