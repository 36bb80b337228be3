package utils

object AppConstants {

    enum class TransactionType(val value: String) {
        UPCOMING("upcoming")
    }

    /** Yes/no flags as the API sends them. */
    enum class YesNo(val value: Int) {
        YES(1),
        NO(0)
    }

    enum class CardType(val value: String) {
        /**
         * The value equals the name and must match the API's card type exactly.
         */
        COURSE_IMAGE_CAROUSEL_V2("COURSE_IMAGE_CAROUSEL_V2")
    }

    /** A poll answer: right, wrong, or not given (-1, also the status of a choice still open). */
    enum class AnswerStatus(val value: Int) {
        YES(1),
        NO(0),
        INVALID(-1)
    }
}
