/*
 * Shows the people in a live class as a RecyclerView list, where each row has an avatar or
 * initials, an admin label or a block menu, and hand-raise controls. The adapter keeps the
 * participant list it was given and passes its constructor callbacks into
 * ParticipantViewHolder.bind. bind works out each participant's hand-raise state, from HMS
 * metadata or from requestStatus, and then draws the row. Accept and reject clicks either change
 * the peer's HMS role or send a status through LiveRoomManager's session. They then report back
 * through onNotifyItemChanged, which reaches moveParticipantToTop to reorder and redraw. Blocking
 * goes through a popup menu and, for users not yet blocked, a confirmation dialog.
 */
package app.liveclass.people

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import co.classplus.app.data.model.antmedia.HandRaiseMessage
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.jones.fkuzu.R
import chat.ChatPrefs
import liveroom.LiveRoomManager
import l8.RequestStatus
import md.PopupMenuHelper
import extensions.hide
import extensions.invisible
import extensions.isAccepted
import extensions.isNameValid
import extensions.show
import utils.CurrencyFormatter
import utils.ImageUtils
import app.logging.Logger
import vb.ConfirmationDialog
import w7.ParticipantItemBinding
import live.hms.video.sdk.models.role.HMSRole
import java.util.concurrent.CopyOnWriteArrayList

/**
 * alRoomParticipants is kept by reference and changed in place by moveParticipantToTop and
 * replaceParticipants, so the caller sees the same order. The lambdas are not called here; each is
 * handed to every row at bind time. isHandRaiseLimitAvailable is asked before an accept, and
 * updateHandRaiseCounter is passed on to the role-change callbacks.
 */
class ParticipantAdapter(
    private val alRoomParticipants: CopyOnWriteArrayList<RoomParticipants>,
    private val isHms: Boolean,
    private val isZeroLagEnabled: Boolean,
    private val childFragmentManager: FragmentManager,
    private val isBlockedUser: (String) -> Boolean,
    private val onBlockStatusUpdate: (String,Int,String) -> Unit,
    private val isHandRaiseLimitAvailable : () -> Boolean,
    private val updateHandRaiseCounter: (Boolean) -> Unit
) :
    RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder>() {
    /**
     * Assigned in init only when the HMS SDK already reports roles, yet onBindViewHolder reads it
     * for every row, so roles must be available before the first bind or the lateinit read throws.
     */
    lateinit var roles:List<HMSRole>
    private lateinit var context: Context
    /**
     * Read only when a row is bound, so a change shows only on rows bound after it; setting it
     * does not refresh the list by itself.
     */
    private var hideMenuOptions = false

    override fun getItemCount() = alRoomParticipants.size

    init {
        Logger.d("LiveSessionActivity RoomRVAdapter", "onCreateViewHolder: ")
        // Roles are read once here; a role list that changes later is not picked up by this
        // adapter.
        if (ChatPrefs.getHmsSdk()?.getRoles() != null) roles =
            ChatPrefs.getHmsSdk()?.getRoles()!!
    }

    fun setHideMenuOptions(hideMenuOptions: Boolean) {
        this.hideMenuOptions = hideMenuOptions
    }

    /**
     * Reorders only when isUpdateLiveUserHands is true and there are at least two rows. The
     * participant moves to index 1, not 0, so the first entry stays first. Example: [A, B, C, D]
     * with position 3 becomes [A, D, B, C].
     */
    fun moveParticipantToTop(position: Int, isUpdateLiveUserHands: Boolean) {
        Logger.d("LiveSessionActivity RoomRVAdapter", "notifyItemDataChanged")
        if (isUpdateLiveUserHands) {
            Logger.d(
                "LiveSessionActivity RoomRVAdapter",
                "notifyItemDataChanged ${alRoomParticipants.size} $position"
            )

            if (alRoomParticipants.size > 1) {
                val removedItem = alRoomParticipants.removeAt(position)
                alRoomParticipants.add(1, removedItem)

                //the participants list of LiveRoomManager is reordered the same way
                val liveRoomManagerParticipants = LiveRoomManager.session().participants()

                //position of the same participant in the LiveRoomManager list
                val itemPosition = liveRoomManagerParticipants.indexOf(removedItem)

                val liveRoomRemovedItem = liveRoomManagerParticipants.removeAt(itemPosition)
                liveRoomManagerParticipants.add(1, liveRoomRemovedItem)
            }
        }
        // Runs even when nothing was reordered; rejectHandRaise passes false to get only this full
        // redraw of its row. A full refresh is used because a move shifts every row between the
        // old and new index.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each row gets a fresh onNotifyItemChanged lambda that calls back into this adapter's
     * moveParticipantToTop, so hand-raise actions inside the holder can reorder the shared lists.
     */
    override fun onBindViewHolder(holder: ParticipantViewHolder, @SuppressLint("RecyclerView") position: Int) {
        alRoomParticipants[position].let {
            holder.bind(
                participant = it,
                isBlockedUser,
                isHms,
                roles,
                isZeroLagEnabled,
                childFragmentManager,
                onBlockStatusUpdate,
                isHandRaiseLimitAvailable,
                updateHandRaiseCounter,
                onNotifyItemChanged = { itemPosition, isUpdateLiveUserHands ->
                    moveParticipantToTop(itemPosition, isUpdateLiveUserHands)
                },
                hideMenuOptions = hideMenuOptions
            )
        }

    }

    /**
     * Rows are inflated through data binding so that bind can set the name and participantImage
     * variables; the parent's context is stored in the context field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): ParticipantViewHolder {
        val binding: ParticipantItemBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_liveclass_people_layout,
            parent, false
        )
        context = parent.context
        return ParticipantViewHolder(binding)
    }

    /**
     * indexOf returns -1 for a participant that is not in the list, and then no row is refreshed.
     */
    fun notifyParticipantChanged(participant: RoomParticipants) {
        val indexOfParticipant = alRoomParticipants.indexOf(participant)
        if (indexOfParticipant > -1)
            notifyItemChanged(indexOfParticipant)
    }

    /**
     * The list is emptied before checkIfNoPeerJoined runs, so that callback sees an empty adapter
     * list; only afterwards are the new entries added and the whole list redrawn.
     */
    fun replaceParticipants(
        updatedList: CopyOnWriteArrayList<RoomParticipants>,
        checkIfNoPeerJoined: () -> Unit
    ) {
        alRoomParticipants.clear()
        checkIfNoPeerJoined.invoke()
        alRoomParticipants.addAll(updatedList)
        notifyDataSetChanged()
    }

    /**
     * One holder is reused across many participants, so bind resets visibility, listeners and the
     * popup menu every time it runs.
     */
    class ParticipantViewHolder(private val participantView: ParticipantItemBinding) :
        RecyclerView.ViewHolder(participantView.root) {

        /**
         * Built again by setupMenu on each bind and opened by the menu icon's click listener.
         */
        private var popupMenu: PopupMenuHelper? = null

        private fun updateHandRaiseViews(
            participants: RoomParticipants
        ) {

            // Cleared first so that a recycled row does not keep the blue border of a participant
            // whose request was accepted.
            participantView.llRoot.background = null

            // Three states. null means no request, and all hand-raise icons are hidden. true means
            // accepted, shown with a cross button and the mic state. false means pending, shown
            // with the request icon plus tick and reject buttons.
            when (participants.isHandRaiseStatusAccepted) {
                null -> {
                    participantView.ivHandRaiseAcceptReject.hide()
                    participantView.ivStudentsActivitySymbol.hide()
                    participantView.ivHandRaiseReject.hide()
                }
                true -> {
                    /** Hand Raise has been accepted*/
                    participantView.ivHandRaiseAcceptReject.setImageResource(R.drawable.ic_cross_liveclass_people)
                    participantView.llRoot.background =
                        ContextCompat.getDrawable(
                            participantView.root.context,
                            R.drawable.bg_round_liveclass_people_white_stroke_blue
                        )

                    /** Shows the mic state of the student whose hand raise was accepted */
                    if (participants.isMuted) {
                        showStatusIcon(
                            R.drawable.ic_live_class_mic_disabled,
                            R.drawable.circular_bg_live_class_buttons_disabled,
                            true
                        )
                    } else {
                        showStatusIcon(
                            R.drawable.ic_live_class_mic_enabled,
                            R.drawable.circular_bg_live_class_buttons_enabled,
                            true
                        )
                    }
                    participantView.ivHandRaiseReject.hide()
                    participantView.ivHandRaiseAcceptReject.show()
                }
                false -> {
                    /** Hand Raise has not been accepted*/
                    showStatusIcon(R.drawable.ic_liveclass_handraise_req, null, false)
                    participantView.ivHandRaiseAcceptReject.setImageResource(R.drawable.ic_tick_liveclass_people)
                    participantView.ivHandRaiseReject.show()
                    participantView.ivHandRaiseAcceptReject.show()
                }
            }
        }


        /**
         * Does nothing when the state is null. The same button serves two states: on an accepted
         * row (cross icon) it rejects. On a pending row it accepts only when
         * isHandRaiseLimitAvailable returns true, and otherwise it shows a toast.
         */
        private fun onAcceptHandRaiseClick(
            participants: RoomParticipants,
            isHms: Boolean,
            isZeroLagEnabled: Boolean,
            roles: List<HMSRole>,
            updateHandRaiseCounter: (Boolean) -> Unit,
            onNotifyItemChanged: (Int,Boolean) -> Unit,
            isHandRaiseLimitAvailable : () -> Boolean
        ) {
            participants.isHandRaiseStatusAccepted?.let { isHandRaiseAccepted ->
                Logger.d(
                    "LiveSessionActivity RoomRVAdapter",
                    "ivHandRaiseAcceptReject: $isHandRaiseAccepted"
                )
                when {
                    isHandRaiseAccepted.isAccepted() -> {
                        rejectHandRaise(
                            participants, isHms, isZeroLagEnabled,roles,updateHandRaiseCounter,onNotifyItemChanged
                        )
                    }

                    isHandRaiseLimitAvailable(
                    ) -> {
                        acceptHandRaise(
                            participants,
                            isHms,roles,updateHandRaiseCounter,onNotifyItemChanged
                        )
                    }

                    else -> {
                        Toast.makeText(
                            participantView.root.context,
                            participantView.root.context.getString(
                                R.string.unable_to_accept_multiple_hand_requests
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }

        /**
         * Always rejects, whatever the current state; rejectHandRaise itself tells an accepted
         * request from a pending one.
         */
        private fun onRejectHandRaiseClick(
            participants: RoomParticipants,
            isHms: Boolean,
            isZeroLagEnabled: Boolean,
            roles: List<HMSRole>,
            updateHandRaiseCounter: (Boolean) -> Unit,
            onNotifyItemChanged: (Int,Boolean) -> Unit
        ) {
            Logger.d("LiveSessionActivity RoomRVAdapter", "ivHandRaiseReject")
            rejectHandRaise(participants, isHms, isZeroLagEnabled,roles,updateHandRaiseCounter,onNotifyItemChanged)
        }

        /**
         * Accepted rows get the given icon; pending rows get the yellow hand-raise drawable loaded
         * through Glide. The background is set only when one is passed. The padding is 6 px when
         * accepted and 2 px when pending. The avatar is made invisible and the initials hidden, so
         * the status icon replaces them.
         */
        private fun showStatusIcon(
            statusIcon: Int,
            statusIconBackground: Int?,
            isHandRaiseAccepted: Boolean
        ) {
            participantView.ivStudentsActivitySymbol.show()
            participantView.ivStudentsActivitySymbol.background = null

            if (isHandRaiseAccepted) {
                participantView.ivStudentsActivitySymbol.setImageDrawable(
                    ContextCompat.getDrawable(
                        participantView.root.context,
                        statusIcon
                    )
                )
            }

            statusIconBackground?.let {
                participantView.ivStudentsActivitySymbol.background =
                    ContextCompat.getDrawable(participantView.root.context, it)
            }

            if (!isHandRaiseAccepted) {
                Glide
                    .with(participantView.root.context)
                    .load(R.drawable.ic_new_hand_raise_yellow)
                    .into(participantView.ivStudentsActivitySymbol)
            }


//          bgBound is the padding around the status icon
            val bgBound = if (isHandRaiseAccepted) 6 else 2
            participantView.ivStudentsActivitySymbol.setPadding(
                bgBound,
                bgBound,
                bgBound,
                bgBound
            )
            participantView.ivParticipantPic.invisible()
            participantView.tvParticipantInitials.hide()
        }

        /**
         * HMS: When teacher accepts hand raise, we are promoting student to HR role
         * Non HMS: When teacher accepts hand raise, we are notifying student through peer
         * */
        private fun acceptHandRaise(
            participants: RoomParticipants,
            isHms: Boolean,
            roles: List<HMSRole>,
            updateHandRaiseCounter: (Boolean) -> Unit,
            onNotifyItemChanged: (Int,Boolean) -> Unit
        ) {
            // Stops an accept on a participant whose state is already true and tells the teacher
            // with a long toast.
            if (participants.isHandRaiseStatusAccepted == true) {
                Toast.makeText(
                    participantView.root.context,
                    participantView.root.context.getString(R.string.call_on_progress_one_participant_warning),
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            // Marked unmuted before the role change, so the next redraw shows the enabled-mic
            // icon.
            participants.isMuted = false

            //with HMS the peer is moved to the studenthandraise role,
            // otherwise the session notifies the peer that the request was accepted
            if (isHms) {
                // If no role is named studenthandraise or the row has no HMS peer, nothing is sent
                // and no callback runs.
                val newRole = roles.firstOrNull { it.name == "studenthandraise" }
                val peer = participants.hmsPeer
                if (peer != null && newRole != null) {
                    // Whatever follows on the HMS side is left to RoleChangeCallback, which gets
                    // the participant, the notify callback, this holder and the counter callback.
                    ChatPrefs.getHmsSdk()?.changeRoleOfPeer(
                        peer,
                        newRole,
                        true,
                        RoleChangeCallback(
                            participants,
                            onNotifyItemChanged,
                            this,
                            updateHandRaiseCounter
                        )
                    )
                }
            } else {
                // Setting requestStatus to ACCEPTED's ordinal is what bind later reads to turn the
                // state into true for non-HMS rows.
                participants.requestStatus = RequestStatus.ACCEPTED.ordinal
                // No message is sent when connectionID is null; the local status is still changed.
                participants.connectionID?.let {
                    LiveRoomManager.session().sendRequestAccepted(
                        it
                    )
                }
            }
        }

        /**
         * HMS: When teacher rejects hand raise, we are notifying student through peer and demoting him to student role
         * Non HMS: When teacher rejects hand raise, we are notifying student through peer
         * */
        private fun rejectHandRaise(
            participants: RoomParticipants,
            isHms: Boolean,
            isZeroLagEnabled: Boolean,
            roles: List<HMSRole>,
            updateHandRaiseCounter: (Boolean) -> Unit,
            onNotifyItemChanged: (Int,Boolean) -> Unit
        ) {

            // status sent to the peer: 96 if the hand raise was already accepted, else 97
            val requestStatus = if (participants.isHandRaiseStatusAccepted == true) {
                96
            } else {
                97
            }

            // With HMS the local state is cleared at once. The peer is sent an HR_REQ_REJ message,
            // and it is moved back to studentwebrtc (with zero lag) or student only when it
            // currently holds the studenthandraise role. A request that is only pending therefore
            // gets just the message.
            if (isHms) {
                participants.isHandRaiseStatusAccepted = null
                Logger.d("LiveSessionActivity RoomRVAdapter", "participantView.ivMicDeny ")
                Logger.d(
                    "LiveSessionActivity RoomRVAdapter",
                    "participantView.isHMS: $isHms, isZeroLagEnabled: $isZeroLagEnabled participant: ${participants.name}"
                )
                val roleName = if (isZeroLagEnabled) "studentwebrtc" else "student"
                val newRole = roles.firstOrNull { it.name == roleName }
                Logger.d(
                    "LiveSessionActivity RoomRVAdapter",
                    "onBindViewHolder: student role = ${newRole?.name}"
                )
                val peer = participants.hmsPeer
                if (peer != null) {
                    Logger.d(
                        "LiveSessionActivity RoomRVAdapter",
                        "participant.hmsPeer: name: ${peer.name}; role: ${peer.hmsRole.name}; id: ${peer.customerUserID}"
                    )
                    if (newRole != null) {
                        Logger.d(
                            "LiveSessionActivity RoomRVAdapter",
                            "student : ${peer.name}; role match = ${peer.hmsRole.name == "student"}"
                        )
                        // The message and the role change both need the row's peer and the target
                        // role to be found; when either is missing, the peer is told nothing.
                        val message = HandRaiseMessage("HR_REQ_REJ", peer.customerUserID)
                        participants.hmsPeer?.let {
                            ChatPrefs.sendMessage(message, it)
                        }
                        if (peer.hmsRole.name == "studenthandraise") {
                            ChatPrefs.getHmsSdk()?.changeRoleOfPeer(
                                peer,
                                newRole,
                                true,
                                RoleRejectCallback(
                                    roleName,
                                    participants,
                                    onNotifyItemChanged,
                                    this,
                                    updateHandRaiseCounter
                                )
                            )
                        }
                    }
                }
            } else {
                // Without HMS the status goes to the peer's connection. The local flag is cleared
                // only for 97; for 96 it stays true until the next bind recomputes it from
                // requestStatus.
                participants.connectionID?.let {
                    LiveRoomManager.session().sendHandRaiseStatus(
                        it,requestStatus
                    )
                }

                if (requestStatus == 97) {
                    participants.isHandRaiseStatusAccepted = null
                }
            }

            // Passes false, so moveParticipantToTop does not reorder and only redraws the list,
            // which shows the new state.
            onNotifyItemChanged.invoke(this.absoluteAdapterPosition,false)
        }

        fun bind(
            participant: RoomParticipants,
            isBlockedUser: (String) -> Boolean,
            isHms: Boolean,
            roles: List<HMSRole>,
            isZeroLagEnabled: Boolean,
            childFragmentManager: FragmentManager,
            onBlockStatusUpdate: (String, Int,String) -> Unit,
            isHandRaiseLimitAvailable : () -> Boolean,
            updateHandRaiseCounter: (Boolean) -> Unit,
            onNotifyItemChanged: (Int,Boolean) -> Unit,
            hideMenuOptions: Boolean
        ) {
            // These data binding variables feed the name and image bindings in the row layout.
            participantView.name = participant.name
            participantView.participantImage = participant.participantImage

            // A non-empty peer image URL wins, and the default user icon is used as placeholder.
            // Otherwise the initials from CurrencyFormatter are shown when isNameValid accepts the
            // name.
            if (!participant.peerImageUrl.isNullOrEmpty()) {
                ImageUtils.loadImage(
                    participantView.ivParticipantPic,
                    participant.peerImageUrl,
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_user_default_icon)
                )
                participantView.ivParticipantPic.show()
                participantView.tvParticipantInitials.hide()
            } else if (participant.name != null && isNameValid(participant.name)) {
                participantView.tvParticipantInitials.text =
                    CurrencyFormatter.getInstance().initials(participant.name!!)
                participantView.tvParticipantInitials.show()
                participantView.ivParticipantPic.invisible()
            }

            // userType 0 is an admin
            if (participant.userType == 0) {

                // Admin rows get no menu and no blocked icon. For everyone else, the blocked icon
                // follows isBlockedUser for the participant's connectionID.
                participantView.tvAdminLabel.show()
                participantView.ivMenuOptions.hide()
                participantView.ivBlockedStatus.hide()
            } else {
                participantView.tvAdminLabel.hide()
                participantView.ivMenuOptions.show()
                when {
                    isBlockedUser(participant.connectionID) -> participantView.ivBlockedStatus.show()
                    else -> participantView.ivBlockedStatus.hide()
                }
            }

            // Applied after the admin check, so it can hide the menu on any row.
            if(hideMenuOptions)
                participantView.ivMenuOptions.hide()

            // With HMS the state comes from the metadata string. HR_ACC and HANDRAISE_DISABLED
            // give true, HR_REQ gives false, and every other value, including null or unknown,
            // gives null. When the peer is null, the state keeps its previous value.
            if (isHms) {
                val peer = participant.hmsPeer
                val hmsMetadata = participant.studentMetaData
                if (peer != null) {
                    Logger.d(
                        "LiveSessionActivity RoomRVAdapter",
                        "onBindViewHolder: peer: ${peer.name}; role: ${peer.hmsRole.name}; handRaise status: ${hmsMetadata?.handraiseStatus}; peer hr status: ${peer.metadata}"
                    )
                    val isHandRaiseAccepted: Boolean? = when (hmsMetadata?.handraiseStatus) {
                        "HR_ACC" -> true
                        "HANDRAISE_DISABLED" -> true
                        "HR_REQ" -> false
                        "HR_REQ_REJ" -> null
                        "HR_NONE" -> null
                        "HR_REQ_ACC_WITHDRAW" -> null
                        "HR_REQ_WITHDRAW" -> null
                        else -> null
                    }
                    participant.isHandRaiseStatusAccepted = isHandRaiseAccepted
                }
            } else {
                // Without HMS, a requested hand raise becomes true only when requestStatus equals
                // ACCEPTED's ordinal and false otherwise; with no request the state is null.
                participant.isHandRaiseStatusAccepted =
                    if (participant.isHandRaiseRequested) participant.requestStatus == RequestStatus.ACCEPTED.ordinal
                    else null
            }

            updateHandRaiseViews(participant)
            // The listeners are set again on each bind so that they capture this row's participant
            // and not one from an earlier bind of the same holder.
            participantView.ivHandRaiseAcceptReject.setOnClickListener {
                 onAcceptHandRaiseClick(
                     participant, isHms, isZeroLagEnabled,roles,updateHandRaiseCounter,onNotifyItemChanged,isHandRaiseLimitAvailable
                 )
            }

            participantView.ivHandRaiseReject.setOnClickListener {
                onRejectHandRaiseClick(participant, isHms, isZeroLagEnabled,roles,updateHandRaiseCounter,onNotifyItemChanged)
            }

            // A new popup is built for each bind, tied to this participant and its block
            // callbacks.
            setupMenu(
                participantView.ivMenuOptions, participant, isBlockedUser, onBlockStatusUpdate,
                childFragmentManager
            )

            participantView.ivMenuOptions.setOnClickListener {

                // The block or unblock label is chosen at click time, because the block status can
                // change after the row was bound.
                popupMenu?.findViewById<TextView>(R.id.tvBlockUser)?.let {
                    it.text = if (isBlockedUser(participant.connectionID)) itemView.context.getString(
                        R.string.menu_unblock_user
                    )
                    else itemView.context.getString(R.string.menu_block_user)
                }
                popupMenu?.show()

            }
        }

        private fun setupMenu(
            view: View, participant: RoomParticipants,
            isBlockedUser: (String) -> Boolean,
            onBlockStatusUpdate: (String, Int,String) -> Unit,
            childFragmentManager: FragmentManager
        ) {

            // Only the tvBlockUser item is handled, and any other id is ignored. The confirmation
            // dialog is built on every selection, but it is shown only for users who are not
            // blocked yet.
            popupMenu = PopupMenuHelper(
                R.layout.popup_layout_block_user,
                view,
                object : PopupMenuHelper.Listener {
                    override fun onMenuItemClick(id: Int) {
                        when (id) {
                            R.id.tvBlockUser -> {
                                val confirmationDialog = ConfirmationDialog.newInstance(
                                    itemView.context?.getString(R.string.no_cancel),
                                    itemView.context?.getString(R.string.yes_block_delete),
                                    itemView.context?.getString(R.string.are_you_sure_want_to_block_user),
                                    itemView.context?.getString(R.string.blocked_user_description)
                                )
                                // BlockDialogListener gets the dialog, the participant, this
                                // holder and onBlockStatusUpdate, so the confirm step is handled
                                // there.
                                confirmationDialog.setOnConfirmListener(
                                    BlockDialogListener(confirmationDialog, participant,this@ParticipantViewHolder,onBlockStatusUpdate)
                                )

                                // An already blocked user skips the dialog: onBlockStatusUpdate is
                                // called straight away with the connectionID, this row's position
                                // and the name.
                                if (isBlockedUser(participant.connectionID)) {
                                    onBlockStatusUpdate.invoke(participant.connectionID, absoluteAdapterPosition,participant.name)
                                } else {
                                    confirmationDialog.show(
                                        childFragmentManager,
                                        "TAG_CONFIRMATION_DIALOG"
                                    )
                                }
                            }
                        }
                    }

                    override fun onDismiss() {
                        // Empty Callback
                    }
                }
            )
        }
    }

}
