package app.liveclass.people

import androidx.recyclerview.widget.RecyclerView
import app.logging.Logger
import co.classplus.app.data.model.antmedia.RoomParticipants
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.sdk.HMSException
import vb.ConfirmationDialog

/** A raised hand accepted: once the peer has the speaking role, its row shows it accepted and moves up. */
class RoleChangeCallback(
    private val participant: RoomParticipants,
    private val onNotifyItemChanged: (Int, Boolean) -> Unit,
    private val holder: RecyclerView.ViewHolder,
    private val updateHandRaiseCounter: (Boolean) -> Unit
) : HMSActionResultListener {
    override fun onSuccess() {
        // Set before the counter and the rebind, so the refreshed row already reads as accepted.
        participant.studentMetaData?.handraiseStatus = "HR_ACC"
        updateHandRaiseCounter(true)
        // The position is read when the SDK answers, so it follows the row if the list has moved;
        // a holder no longer bound gives NO_POSITION.
        onNotifyItemChanged(holder.absoluteAdapterPosition, true)
    }

    /**
     * A failed change is only logged; the row and the counter stay as they were.
     */
    override fun onError(error: HMSException) = Logger.d("RoleChangeCallback", "${participant.name}: ${error.message}")
}

/** A speaking student sent back to [roleName]: the room has one accepted hand fewer. */
class RoleRejectCallback(
    private val roleName: String,
    private val participant: RoomParticipants,
    private val onNotifyItemChanged: (Int, Boolean) -> Unit,
    private val holder: RecyclerView.ViewHolder,
    private val updateHandRaiseCounter: (Boolean) -> Unit
) : HMSActionResultListener {
    override fun onSuccess() {
        updateHandRaiseCounter(false)
        onNotifyItemChanged(holder.absoluteAdapterPosition, false)
    }

    override fun onError(error: HMSException) = Logger.d("RoleRejectCallback", "${participant.name} to $roleName: ${error.message}")
}

/** Blocking confirmed: the participant's block status flips and the dialog closes. */
class BlockDialogListener(
    private val dialog: ConfirmationDialog,
    private val participant: RoomParticipants,
    private val holder: RecyclerView.ViewHolder,
    private val onBlockStatusUpdate: (String, Int, String) -> Unit
) : ConfirmationDialog.OnConfirmListener {
    override fun onConfirm() {
        // The callback runs before the dialog closes, and it is given the position at confirm
        // time.
        onBlockStatusUpdate(participant.connectionID, holder.absoluteAdapterPosition, participant.name)
        dialog.dismiss()
    }
}
