// Stand-in for the live-video SDK's role (live.hms.video.sdk.models.role.HMSRole), which no
// registry serves: a role of the room, known by its name.
package live.hms.video.sdk.models.role

class HMSRole(val name: String)
