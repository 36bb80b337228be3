package events

/** Posted on the live room's event bus when the teacher turns the session's chat on. */
class ChatEnabledEvent

/** Posted on the live room's event bus when the teacher turns the session's chat off. */
class ChatDisabledEvent
