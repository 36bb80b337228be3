package payments

/**
 * Pages upcoming fee instalments with their summary, sends fee reminders and loads the batches. A
 * tutor's calls carry their own tutor id; a caretaker's carry [tutorId] and the selected batch ids
 * (-1: none).
 */
interface FeeTransactionsMvpPresenter<V : FeeTransactionsView> {
    fun attachView(view: V?)
    fun detachView()
    /**
     * Only a caretaker gets the batch list and the tutor id on its calls.
     */
    fun isCaretaker(): Boolean

    /** Whether the last page was a full one. */
    fun isHasMore(): Boolean

    /** Whether a page is loading. */
    fun isProgressVisible(): Boolean

    /** The next transactions load the first page. */
    fun resetOffset()
    /**
     * Null means no search text.
     */
    fun setFilterKey(filterKey: String?)
    fun loadSummary(start: String?, end: String?, tutorId: Int, selectedBatchIds: HashSet<Int>?)
    fun loadTransactions(start: String?, end: String?, tutorId: Int, selectedBatchIds: HashSet<Int>?)
    /**
     * caretakerTutorId is -1 unless the sender acts for a tutor.
     */
    fun sendReminder(recordId: Int, installmentId: Int, caretakerTutorId: Int)
    fun loadBatches(batchId: Int)
}
