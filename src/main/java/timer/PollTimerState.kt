package timer

/** The live poll's countdown: the time left, each second, then its end. */
sealed class PollTimerState {
    /**
     * Emitted while the countdown runs, with the milliseconds still left.
     */
    class Running(val remainingMillis: Long) : PollTimerState()
    object Finished : PollTimerState()
}
