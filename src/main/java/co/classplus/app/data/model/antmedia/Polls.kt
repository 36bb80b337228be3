package co.classplus.app.data.model.antmedia

/** A poll of the live session: live while it can be answered, then showing its results. */
class CreatedPollData(
    val pollId: Int,
    val question: String?,
    var kind: Int,
    /** The position of the right option among the options sorted by index. */
    val correctAnswer: Int?,
    val remainingMillis: Long,
    val optionList: List<OptionData>?
) {
    /**
     * kind holds one of these. It is a var, so the same poll can switch from live to results.
     */
    companion object {
        const val KIND_LIVE = 1
        const val KIND_RESULT = 2
    }
}

/**
 * Example: options with indexes 3, 5 and 9 and correctAnswer 1 make the option of index 5 the
 * right one.
 */
class OptionData(val index: Int, val text: String?, var isSelected: Boolean?)

/** A student's choice in a poll: the option's position (-1: none) and its answer status. */
class SelectedPollOption(val selection: Int?, val pollId: String, val isCorrect: Int?)

/** The student's choices in the session's polls. */
class StudentPollResultsModel(val pollOptionsList: MutableList<SelectedPollOption>?)

/** The student's poll counts sent back once the results show. */
class PollSyncOptionData(val pollId: String, val correct: Int, val wrong: Int, val notAttempted: Int)
