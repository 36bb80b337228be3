package liveroom

import androidx.lifecycle.MutableLiveData
import chat.ChatPrefs
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.antmedia.StudentMetaData
import com.google.gson.Gson
import live.hms.video.sdk.HMSSDK
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CopyOnWriteArrayList

/** The joined live room: its participants, their count, and the messages sent to them. */
class LiveRoomManager private constructor() {
    /**
     * Copy-on-write, so code iterating the list isn't disturbed while join clears and refills it.
     */
    val roomParticipants = CopyOnWriteArrayList<RoomParticipants>()
    /**
     * Set with value, so join must run on the main thread.
     */
    val participantCount = MutableLiveData<Int>()

    /** Joins the room that [sdk] holds: its peers become the participants, the host first. */
    fun join(sdk: HMSSDK) {
        ChatPrefs.setHmsSdk(sdk)
        roomParticipants.clear()
        // sortedBy puts false before true, so host-role peers come first; the sort is stable, so
        // the rest keep the SDK's order.
        sdk.getPeers().sortedBy { it.hmsRole.name != HOST }.forEach { peer ->
            val metaData = Gson().fromJson(peer.metadata, StudentMetaData::class.java)
            // 0 marks the host, 1 everyone else.
            roomParticipants.add(RoomParticipants(peer, peer.customerUserID, peer.name, if (peer.hmsRole.name == HOST) 0 else 1, metaData))
        }
        participantCount.value = roomParticipants.size
    }

    fun participants(): MutableList<RoomParticipants> = roomParticipants

    fun sendRequestAccepted(connectionId: String) = sendTo(connectionId, "HR_ACC")

    /** Tells the peer its raised hand is turned down: 96 after it was accepted, 97 while it waited. */
    fun sendHandRaiseStatus(connectionId: String, status: Int) = sendTo(connectionId, status.toString())

    private fun sendTo(connectionId: String, message: String) {
        // An unknown connection id sends nothing.
        val peer = roomParticipants.firstOrNull { it.connectionID == connectionId }?.hmsPeer ?: return
        ChatPrefs.getHmsSdk()?.sendDirectMessage(message, ChatPrefs.HAND_RAISE, peer, null)
    }

    fun getEventBus(): EventBus = EventBus.getDefault()

    /** Turns a session feature (98: chat) on or off for everyone, with [msg] for them to see. */
    fun toggleFeature(isEnable: Boolean, feature: Int, msg: String) {
        // The message type carries the feature and its state, for example "FEATURE_98:true".
        ChatPrefs.getHmsSdk()?.sendBroadcastMessage(msg, "FEATURE_$feature:$isEnable", null)
    }

    /** Tells the students in the classroom (hybrid mode) whether chat is on. */
    fun updateHybridChat(enabled: Boolean) {
        ChatPrefs.getHmsSdk()?.sendBroadcastMessage(enabled.toString(), "HYBRID_CHAT", null)
    }

    companion object {
        private const val HOST = "host"

        @JvmField
        val instance = LiveRoomManager()

        fun getInstance() = instance

        /** The room's session: the same manager, under the name the adapter uses. */
        fun session() = instance
    }
}
