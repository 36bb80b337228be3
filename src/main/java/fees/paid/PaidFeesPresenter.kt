/*
 * Loads paid instalments a page at a time for the paid fees screen, along with their sums and the
 * batches to filter by. Paging state (offset, hasMore, loading) belongs to the transactions call
 * alone, so resetPaging must run before a fresh list is loaded. Every request goes through call,
 * which runs it on the io scheduler and hands the answer to the attached view on the ui scheduler.
 * On an error, call stores a lambda under the request's flag, so that retry with that flag repeats
 * the request with the same arguments.
 */
package fees.paid

import android.os.Bundle
import cj.SchedulerProvider
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import k7.UploadManager
import utils.TagUtils
import javax.inject.Inject

/** Loads the paid instalments [PAGE_SIZE] at a time, their sums and the batches; a failed call offers to run again. */
class PaidFeesPresenter<V : PaidFeesView> @Inject constructor(
    uploadManager: UploadManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(uploadManager, schedulerProvider, compositeDisposable), MvpPresenter<V> {

    private var searchQuery: String? = null
    private var offset = 0
    /**
     * Becomes false once a page comes back shorter than PAGE_SIZE.
     */
    private var hasMore = true
    /**
     * True from the moment a transactions request starts until it answers or fails.
     */
    private var loading = false

    /** What the retry of each failed call (by its flag) runs again. */
    private val retries = HashMap<String, () -> Unit>()

    override fun getFilterParam() = searchQuery

    override fun setSearchQuery(query: String?) {
        searchQuery = query
    }

    override fun resetPaging() {
        offset = 0
        // The search query and batches are left as they are; only the position restarts.
        hasMore = true
    }

    override fun isLoading() = loading

    override fun canLoadMore() = hasMore

    override fun getPermissionRequest(permission: String) = getPermissions(permission)

    override fun fetchPaidTransactions(fromDate: String?, toDate: String?, filterParam: String?, batchIds: HashSet<Int>) {
        loading = true
        view?.showLoading()
        val page = uploadManager.getPaidTransactions(uploadManager.accessToken, fromDate, toDate, filterParam, TagUtils.join(batchIds), offset, PAGE_SIZE)
        // done clears loading on success and on error alike, before the view is touched.
        call("transactions", page, { fetchPaidTransactions(fromDate, toDate, filterParam, batchIds) }, { loading = false }) {
            // Example: pages of 10 and then 4 items leave offset at 14 and hasMore false, so no
            // third page is asked for. A last page of exactly 10 keeps hasMore true, and the next
            // page comes back empty.
            hasMore = it.transactionList.size == PAGE_SIZE
            offset += it.transactionList.size
            hideLoading()
            showTransactions(it.transactionList)
        }
    }

    override fun fetchPaidSummary(fromDate: String?, toDate: String?, filterParam: String?, batchIds: HashSet<Int>): Unit =
        call("summary", uploadManager.getPaidSummary(uploadManager.accessToken, fromDate, toDate, filterParam, TagUtils.join(batchIds)),
            { fetchPaidSummary(fromDate, toDate, filterParam, batchIds) }) { showPaidSummary(it) }

    override fun fetchBatches(filterParam: String?): Unit =
        call("batches", uploadManager.getBatches(uploadManager.accessToken, null, filterParam), { fetchBatches(filterParam) }) {
            setBatches(it.totalBatches?.batchesList.orEmpty())
        }

    override fun retry(bundle: Bundle?, flag: String?) {
        // A flag with no stored failure does nothing.
        retries[flag]?.invoke()
    }

    /** Runs [observable]: [done] when it ends, then its answer to [onAnswer], or its error with a retry that runs [again]. */
    private fun <T : Any> call(flag: String, observable: Observable<T>, again: () -> Unit, done: () -> Unit = {}, onAnswer: V.(T) -> Unit) {
        compositeDisposable.add(observable.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
            done()
            // With no view attached, the answer is dropped.
            view?.onAnswer(it)
        }, {
            done()
            view?.hideLoading()
            // Overwrites any earlier failure under the same flag, so a retry uses the latest
            // arguments.
            retries[flag] = again
            // An error that is not a RetrofitException reaches handleApiError as null.
            handleApiError(it as? RetrofitException, null, flag)
        }))
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
