/*
 * Runs the upcoming fee instalments screen through the injected presenter. load() resets paging,
 * clears the rows and asks for the summary and the first page. Results come back through the
 * FeeTransactionsView callbacks: showSummary fills the header text, showTransactions appends a
 * page and showBatches adds checkboxes. Two values are passed to every summary and page request:
 * the batchIds set, which checkbox changes edit, and the tutorId, read from the arguments. The
 * presenter is injected and attached before any request, and is detached in onDestroyView.
 */
package payments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.payments.transactions.UpcomingSummaryModel
import co.jones.fkuzu.R
import databinding.LayoutSearchBinding
import fees.paid.TransactionAdapter
import utils.CurrencyFormatter
import javax.inject.Inject

/**
 * The upcoming fee instalments: their summary, then the list, a page more at its end; a row offers
 * a reminder. A search narrows them, once typing pauses for half a second. A caretaker acts for the
 * tutor [EXTRA_TUTOR_ID] and narrows the list by ticking batches.
 */
class FeeTransactionsFragment : BaseFragment(), FeeTransactionsView, TransactionAdapter.TransactionAdapterListener {

    @Inject
    lateinit var presenter: FeeTransactionsMvpPresenter<FeeTransactionsView>

    private lateinit var summary: TextView
    private lateinit var batches: LinearLayout
    private lateinit var adapter: TransactionAdapter
    /**
     * These are the ticked batch ids. The same set instance is passed to every presenter request,
     * so later requests see each tick and untick.
     */
    private val batchIds = HashSet<Int>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This is read from the arguments on each access and is -1 when the extra is absent.
     */
    private val tutorId get() = requireArguments().getInt(EXTRA_TUTOR_ID, -1)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_fee_transactions, container, false)

    override fun onViewCreated(view: View) {
        // Injection and attachView must come first, because every presenter call below uses the
        // lateinit presenter.
        activityComponent().inject(this)
        presenter.attachView(this)
        summary = view.findViewById(R.id.tv_upcoming_summary)
        batches = view.findViewById(R.id.ll_fee_batches)
        adapter = TransactionAdapter(requireContext(), ArrayList(), this, false)
        view.findViewById<RecyclerView>(R.id.rv_fee_transactions).apply {
            adapter = this@FeeTransactionsFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The next page is fetched only when the list cannot scroll further down, the
                    // last page was full and no page is already loading. This keeps repeated
                    // scroll events at the bottom from starting duplicate requests.
                    if (!recyclerView.canScrollVertically(1) && presenter.isHasMore() && !presenter.isProgressVisible()) {
                        presenter.loadTransactions(null, null, tutorId, batchIds)
                    }
                }
            })
        }
        LayoutSearchBinding(view.findViewById(R.id.search_layout)).searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = false
            override fun onQueryTextChange(query: String): Boolean {
                // Each keystroke cancels the search still pending from the one before it. Only the
                // last query, half a second after typing stops, triggers a load, and an empty
                // query sets the filter key to null.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ presenter.setFilterKey(query.ifEmpty { null }); load() }, 500)
                return true
            }
        })
        // Batches load only for a caretaker, so for anyone else the checkbox row stays empty.
        if (presenter.isCaretaker()) presenter.loadBatches(-1)
        load()
    }

    /** The summary and the first page for the selected batches. */
    private fun load() {
        // The offset reset and the clearing of rows must come before the requests, or the new
        // first page would be appended after the old rows.
        presenter.resetOffset()
        adapter.clearItems()
        presenter.loadSummary(null, null, tutorId, batchIds)
        presenter.loadTransactions(null, null, tutorId, batchIds)
    }

    override fun showSummary(upcomingSummaryModel: UpcomingSummaryModel) {
        // The total is formatted from its string form. The string resource takes the instalment
        // count first, then the formatted total.
        val total = CurrencyFormatter.getInstance().formatAmount(upcomingSummaryModel.totalAmount.toString())
        summary.text = getString(R.string.upcoming_summary, upcomingSummaryModel.transactionCount, total)
    }

    override fun showTransactions(transactions: ArrayList<FeeTransaction>) = adapter.addItems(transactions)

    /**
     * Each call appends one checkbox per batch after any checkboxes already in the layout.
     */
    override fun showBatches(batches: ArrayList<BatchList>) = batches.forEach { batch ->
        this.batches.addView(CheckBox(requireContext()).apply {
            text = batch.name
            setOnCheckedChangeListener { _, checked ->
                if (checked) batchIds.add(batch.batchId) else batchIds.remove(batch.batchId)
                // Every tick or untick reloads from the first page for the new set of batches.
                load()
            }
        })
    }

    override fun showDetailsSheet(feeTransaction: FeeTransaction) {
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.installment_name_number, feeTransaction.transactionName, feeTransaction.instalmentNumber))
            .setPositiveButton(R.string.send_reminder) { _, _ -> presenter.sendReminder(feeTransaction.userFeeId, feeTransaction.id, tutorId) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onDestroyView() {
        // This drops any pending delayed search, so it does not run after the view is gone and the
        // presenter is detached.
        handler.removeCallbacksAndMessages(null)
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        const val EXTRA_TUTOR_ID = "tutor_id"
    }
}
