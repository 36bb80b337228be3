package liveclass

/** Told when the user taps a feature of the live session that the user has no access to. */
interface FeatureClickListener {
    enum class Feature { POLL }

    /**
     * sessionId is the session whose locked feature was tapped.
     */
    fun onFeatureClicked(feature: Feature, sessionId: Int)
}
