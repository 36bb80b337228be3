package fees.paid

import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.payments.transactions.PaidSummaryModel
import co.classplus.app.ui.base.MvpView

/** The paid fees screen. */
interface PaidFeesView : MvpView {
    /** The next page of paid instalments, added after those shown. */
    fun showTransactions(feeTransactionList: ArrayList<FeeTransaction>)
    /**
     * The sums over every page under the current filters, not only the pages loaded.
     */
    fun showPaidSummary(data: PaidSummaryModel)

    /** The batches to filter by. */
    fun setBatches(data: List<@JvmWildcard BatchList>)

    /** The filters are back to none. */
    fun onFiltersReset()
}
