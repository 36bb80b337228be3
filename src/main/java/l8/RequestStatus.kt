package l8

/** A raised hand's request, as sent to the peer by its ordinal. */
enum class RequestStatus {
    /**
     * The ordinal is what the peer reads: PENDING is 0 and ACCEPTED is 1, so reordering changes
     * the message.
     */
    PENDING,
    ACCEPTED
}
