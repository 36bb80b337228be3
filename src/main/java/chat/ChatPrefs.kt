package chat

import android.content.Context
import app.logging.Logger
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.antmedia.HandRaiseMessage
import com.google.gson.Gson
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.sdk.HMSException
import live.hms.video.sdk.HMSPeer
import live.hms.video.sdk.HMSSDK
import liveroom.LiveRoomManager

/** The video SDK handle of the joined room, the hand-raise messages sent through it, and the chat setting kept on the device. */
object ChatPrefs {
    const val HAND_RAISE = "HAND_RAISE"
    /**
     * This is null while no room is joined. sendMessage then sends nothing and calls no listener.
     */
    private var hmsSdk: HMSSDK? = null

    fun getHmsSdk(): HMSSDK? = hmsSdk

    fun setHmsSdk(sdk: HMSSDK?) {
        hmsSdk = sdk
    }

    /** Sends [message] to [peer]; once sent, the peer's row takes the status sent. */
    fun sendMessage(message: HandRaiseMessage, peer: HMSPeer) {
        // The message goes as JSON with the HAND_RAISE type, to that one peer.
        hmsSdk?.sendDirectMessage(Gson().toJson(message), HAND_RAISE, peer, object : HMSActionResultListener {
            override fun onSuccess() {
                // The row is found by peer equality. If no participant matches, nothing changes.
                LiveRoomManager.instance.roomParticipants.firstOrNull { it.hmsPeer == peer }?.studentMetaData?.handraiseStatus = message.handraiseStatus
            }

            // On failure the error is only logged, and the row keeps its previous status.
            override fun onError(error: HMSException) = Logger.d("ChatPrefs", "${peer.name}: ${error.message}")
        })
    }

    /**
     * This needs ClassplusApplication.C to be set. apply() writes to disk in the background.
     */
    fun saveChatEnabled(enabled: Boolean) =
        ClassplusApplication.C.getSharedPreferences("chat_prefs", Context.MODE_PRIVATE).edit().putBoolean("chat_enabled", enabled).apply()
}
