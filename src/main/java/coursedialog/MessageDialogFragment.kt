/*
 * Shows a non-cancelable dialog with a headline and a detail message. newInstance stores both
 * strings in the arguments, onCreateView inflates the binding and copies them into the two text
 * views, and setMessages or showMessages can replace the text later. The binding exists only from
 * onCreateView until onDestroy clears it.
 */
package coursedialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import co.jones.fkuzu.R
import databinding.MessageDialogBinding

class MessageDialogFragment : DialogFragment() {

    val TAG: String = MessageDialogFragment::class.java.simpleName
    private var _binding: MessageDialogBinding? = null
    private val binding: MessageDialogBinding
        get() = _binding!!

    /**
     * Throws a NullPointerException if called before onCreateView or after onDestroy, because the
     * binding getter uses !!.
     */
    fun setMessages(
        dialogMessage: String,
        detailMessage: String
    ) {
        binding.tvDialogMessage.text = dialogMessage
        binding.tvDetailMessage.text = detailMessage
    }

    fun showMessages(
        dialogMessage: String,
        detailMessage: String
    ) {
        setMessages(
            dialogMessage, detailMessage
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = MessageDialogBinding.inflate(inflater, container, false)
        // A missing argument key gives null, and toString() turns it into the literal text "null".
        setMessages(
            requireArguments().getString("DIALOG_MESSAGE").toString(),
            requireArguments().getString("DETAIL_MESSAGE").toString()
        )
        dialog?.window?.setBackgroundDrawableResource(R.drawable.shape_rectangle_filled_white_outline_r30)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding is released in onDestroy, not onDestroyView.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Reapplied on every start so that back presses and outside touches never dismiss the
        // dialog.
        dialog?.setCancelable(false)
    }

    companion object {

        fun newInstance(
            dialogMessage: String,
            detailMessage: String
        ): MessageDialogFragment {
            val args = Bundle()
            args.putString("DIALOG_MESSAGE", dialogMessage)
            args.putString("DETAIL_MESSAGE", detailMessage)
            val fragment = MessageDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
