package co.classplus.app.data.model.antmedia

import live.hms.video.sdk.HMSPeer

/** A peer of the live room as the people list shows it. */
class RoomParticipants(
    val hmsPeer: HMSPeer?,
    /** The peer's user id: the blocked list and the messages to the peer name it. */
    val connectionID: String,
    val name: String,
    /** 0 for the room's admin (its host), 1 for everyone else. */
    val userType: Int,
    var studentMetaData: StudentMetaData?
) {
    /**
     * This is null while the peer has no metadata.
     */
    val participantImage: String? get() = studentMetaData?.imageUrl
    /**
     * Same value as participantImage.
     */
    val peerImageUrl: String? get() = participantImage
    /**
     * A new participant starts muted.
     */
    var isMuted = true
    /** The hand-raise state the row shows: true accepted, false waiting, null none. */
    var isHandRaiseStatusAccepted: Boolean? = null
    /** Without the SDK's roles: the [l8.RequestStatus] ordinal last sent to the peer. */
    var requestStatus = 0
    /**
     * Only "HR_REQ" counts. HR_ACC, any other status or no metadata give false.
     */
    val isHandRaiseRequested: Boolean get() = studentMetaData?.handraiseStatus == "HR_REQ"
}

/** What a student's peer says of itself: its hand-raise status (HR_REQ, HR_ACC, …) and picture. */
class StudentMetaData(var handraiseStatus: String?, val imageUrl: String?)

/** A hand-raise answer sent to the student [customerUserID]. */
class HandRaiseMessage(val handraiseStatus: String, val customerUserID: String)
