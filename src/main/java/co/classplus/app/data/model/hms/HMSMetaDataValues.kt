package co.classplus.app.data.model.hms

/** The live session's settings shared with the room: chat, hand raise, private chat, blocked peers. */
class HMSMetaDataValues(var chat: Boolean, var hr: Boolean, var pc: Boolean, var blocked: MutableList<String>?)
