package fees.paid

/** The paid fees screen's presenter: pages of paid instalments, their sums, the batches to filter by. */
interface MvpPresenter<V : PaidFeesView> {
    /**
     * Pairs with detachView; in between, answers reach this view.
     */
    fun attachView(view: V?)
    fun detachView()

    fun isTutor(): Boolean
    fun isStudent(): Boolean
    fun isParent(): Boolean

    /** Of [permission], what the app still has to ask for. */
    fun getPermissionRequest(permission: String): Array<String>

    /** The search text the calls filter by (course, or for a tutor also the student's name); null: none. */
    fun getFilterParam(): String?
    fun setSearchQuery(query: String?)

    /** The next transactions load the first page. */
    fun resetPaging()
    /**
     * True while a transactions page is on its way.
     */
    fun isLoading(): Boolean
    /**
     * False once a page came back shorter than a full one; resetPaging makes it true again.
     */
    fun canLoadMore(): Boolean

    /** The next page of paid instalments from [fromDate] to [toDate] (yyyy-MM-dd) in [batchIds] (none: all). */
    fun fetchPaidTransactions(fromDate: String?, toDate: String?, filterParam: String?, batchIds: HashSet<Int>)

    /** The sums over the same instalments as [fetchPaidTransactions], all pages. */
    fun fetchPaidSummary(fromDate: String?, toDate: String?, filterParam: String?, batchIds: HashSet<Int>)
    /**
     * The batches to filter by, names holding [filterParam].
     */
    fun fetchBatches(filterParam: String?)
}
