// Stand-in for the live-video SDK (live.hms.video.sdk), which no registry serves: one room, seeded
// from the "liveRoom" entry of stubs/seed/live.json, holding its peers and roles. It changes a
// peer's role, keeps the messages and the session metadata sent in the room, and calls back the
// listener it is given.
package live.hms.video.sdk

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import live.hms.video.sdk.models.role.HMSRole
import java.io.File

class HMSPeer(val peerID: String, val name: String, var hmsRole: HMSRole, val customerUserID: String, val metadata: String?)

class HMSException(message: String) : Exception(message)

interface HMSActionResultListener {
    fun onSuccess()
    fun onError(error: HMSException)
}

/** A message sent in the room: to [recipient], or to everyone when it is null. */
class HMSMessage(val message: String, val type: String, val recipient: HMSPeer?)

class HMSSDK {
    private class Seed(val roles: List<String>, val peers: List<Peer>)
    private class Peer(val peerID: String, val name: String, val role: String, val customerUserID: String, val metadata: JsonObject?)

    private val seed = Gson().fromJson(JsonParser.parseString(File("stubs/seed/live.json").readText()).asJsonObject["liveRoom"], Seed::class.java)
    private val roleList = seed.roles.map { HMSRole(it) }
    private val peerList = seed.peers.map { HMSPeer(it.peerID, it.name, role(it.role), it.customerUserID, it.metadata?.toString()) }
    val messages = ArrayList<HMSMessage>()
    var sessionMetaData: String? = null
        private set

    private fun role(name: String) = roleList.first { it.name == name }

    fun getRoles(): List<HMSRole> = roleList

    fun getPeers(): List<HMSPeer> = peerList

    /**
     * Ignores force and changes the role at once; the live-video SDK, when not forced, only asks
     * the peer to accept the new role.
     */
    fun changeRoleOfPeer(forPeer: HMSPeer, toRole: HMSRole, force: Boolean, listener: HMSActionResultListener) {
        if (forPeer !in peerList) return listener.onError(HMSException("${forPeer.name} is not in the room"))
        forPeer.hmsRole = toRole
        listener.onSuccess()
    }

    fun sendDirectMessage(message: String, type: String, peerTo: HMSPeer, listener: HMSActionResultListener?) {
        messages.add(HMSMessage(message, type, peerTo))
        listener?.onSuccess()
    }

    fun sendBroadcastMessage(message: String, type: String, listener: HMSActionResultListener?) {
        messages.add(HMSMessage(message, type, null))
        listener?.onSuccess()
    }

    fun setSessionMetaData(data: String?, listener: HMSActionResultListener?) {
        sessionMetaData = data
        listener?.onSuccess()
    }
}
