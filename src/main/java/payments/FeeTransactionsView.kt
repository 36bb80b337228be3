package payments

import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.payments.transactions.UpcomingSummaryModel
import co.classplus.app.ui.base.MvpView

/** A screen of upcoming fee instalments. */
interface FeeTransactionsView : MvpView {
    /**
     * Shown as the instalment count and the formatted total amount.
     */
    fun showSummary(upcomingSummaryModel: UpcomingSummaryModel)

    /** The next page, added after the rows shown. */
    fun showTransactions(transactions: ArrayList<FeeTransaction>)

    /** The batches, sorted by name. */
    fun showBatches(batches: ArrayList<BatchList>)
}
