/*
 * Shows a user's fee instalments in a list and lets the user act on one instalment from a bottom
 * sheet. Data comes from the presenter, which is attached in onCreateView and detached in
 * onDestroyView, and arrives in onPaymentsLoaded or showEmptyState. The adapter reports taps back,
 * and the tap handler picks the paid, upcoming or unpaid sheet. Both sheets write into one shared
 * set of nullable view fields, so a sheet must be inflated before it is bound. Pull-to-refresh,
 * and every screen this fragment starts for a result, lead to presenter.fetchPayments, which
 * reloads the list.
 */
package app.fees

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import co.classplus.app.data.model.payments.feerecord.FeeRecord
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.classplus.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity
import co.classplus.app.ui.student.payfee.PayFeeActivity
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.classplus.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity
import co.classplus.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import co.classplus.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity
import co.jones.fkuzu.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import json.JsonConverter as JsonUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import base.BaseFragment
import base.setProgressVisible
import pi.FeeRecordDialog
import utils.AppConstants
import utils.CurrencyFormatter
import utils.DateUtils2
import utils.TagUtils as StringUtils
import app.fees.FragmentPaymentsBinding
import analytics.Analytics

/**
 * Implements PaymentsView so the presenter can push loaded data, the empty state and
 * refresh-loader changes back into this fragment.
 */
class StudentPaymentsFragment : BaseFragment(), PaymentsView {

    /**
     * Filled by injectDependencies during onCreateView; any use before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter : PaymentsPresenter<PaymentsView>

    /**
     * Assigned in onCreateView, so the refresh, loader and empty-state methods must only run after
     * the view exists.
     */
    lateinit var binding: FragmentPaymentsBinding

    /**
     * Created in onViewCreated together with its two click listeners; until then the safe calls in
     * onPaymentsLoaded do nothing.
     */
    private var paymentsAdapter: PaymentsAdapter? = null

    /**
     * A new dialog is built on every tap on an unpaid instalment; the field keeps only the most
     * recent one, so the button handlers can dismiss it.
     */
    private var unpaidBottomSheet: BottomSheetDialog? = null
    private var paidBottomSheet: BottomSheetDialog? = null

    /**
     * These view fields are shared by both sheets and are overwritten by whichever sheet was
     * inflated last. The bind methods read them, so a show*Sheet call must come first. Fields that
     * only the unpaid sheet looks up keep their old references after a paid sheet is shown.
     */
    private var tvName: TextView?=null
    private var llEdit: View?=null
    private var tvInstallment: TextView?=null
    private var tvDate: TextView?=null
    private var tvAmount: TextView?=null
    private var tvDueDate: TextView?=null
    private var tvNotes: TextView?=null
    private var tvRecordPayment: TextView?=null
    private var tvSendReminder: TextView?=null
    private var tvPayFees: TextView?=null
    private var llPayFeesWithEzCred: LinearLayout?=null

    private var tvPaymentMode: TextView?=null
    private var tvReceiptDate: TextView?=null
    private var tvDownloadReceipt: TextView?=null
    private var tvViewRecord: TextView?=null

    /**
     * Parses the transactions' ISO-style timestamps. It is set to GMT so that the literal 'Z' is
     * read as UTC. It is only used for the relative due-date text in bindUpcomingTransaction.
     */
    private var dateFormat: SimpleDateFormat?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Injection and presenter attachment happen before inflation, so the presenter is ready by
        // the time onViewCreated wires the listeners.
        injectDependencies()
        binding = FragmentPaymentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun injectDependencies() {
        activityComponent().inject(this)
        presenter.attachView(this)
    }

    override fun onViewCreated(view: View) {
        dateFormat =  SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.getDefault()
        )
        dateFormat?.timeZone = TimeZone.getTimeZone("GMT")

        paymentsAdapter = PaymentsAdapter()
        // Picks a sheet from two flags. A paid transaction always gets the paid sheet. Otherwise
        // presenter.isStudent() chooses between the upcoming binding (true) and the unpaid binding
        // (false), and both use the unpaid/upcoming layout.
        paymentsAdapter?.setOnTransactionClickListener(object: PaymentsAdapter.OnTransactionClickListener {
            override fun onTransactionClick(feeTransaction: FeeTransaction) {
                // The ParseException catch covers bindUpcomingTransaction, where dateFormat.parse
                // can fail on a malformed due date; in that case the sheet is built but never
                // shown.
                try {
                    if(feeTransaction.isPaid==AppConstants.YesNo.YES.value) {
                        showPaidDetailsSheet()
                        bindPaidTransaction(feeTransaction)
                        paidBottomSheet?.show()
                    } else {
                        if(presenter.isStudent()) {
                            showUnpaidDetailsSheet()
                            bindUpcomingTransaction(feeTransaction)
                            unpaidBottomSheet?.show()
                        } else {
                            showUnpaidDetailsSheet()
                            bindUnpaidTransaction(feeTransaction)
                            unpaidBottomSheet?.show()
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        })

        paymentsAdapter?.setOnInstalmentsClickListener(object : PaymentsAdapter.OnInstalmentsClickListener {
            override fun onInstalmentsClick(transactionCount: Int, title : String, instalments: String) {

                // Request code 1234 is one of the codes onActivityResult checks, so returning from
                // the listing screen triggers a reload.
                startActivityForResult(PaymentsListingActivity.createIntent(requireContext(), transactionCount, title, instalments, getMetaData()?.userId, getTab()?.tabCategory),
                    1234)
            }
        })
        binding.rvPayments.adapter = paymentsAdapter
        binding.rvPayments.layoutManager = LinearLayoutManager(requireContext())

        binding.swipeRefresh.setOnRefreshListener {
            // Requires the metadata user id and the tab category to be non-null; the !! operators
            // throw if either is missing.
            presenter.fetchPayments(getMetaData()?.userId!!, getTab()?.tabCategory!!)
        }

        // Loads only when the fragment is visible and has no data yet, so a fragment that is
        // created but off-screen does not fetch.
        if(userVisible && !isDataLoaded)
            loadData()
    }

    override fun loadData() {
        // Shows the full-screen progress indicator, unlike pull-to-refresh, which relies on the
        // swipe loader that the presenter toggles through show/hideRefreshLoader.
        presenter.fetchPayments(getMetaData()?.userId!!, getTab()?.tabCategory!!)
        setProgressVisible(true)
    }

    private fun showUnpaidDetailsSheet(){
        unpaidBottomSheet = BottomSheetDialog(requireContext())

        // Inflated with a null parent because the BottomSheetDialog supplies the container through
        // setContentView.
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_unpaid_upcoming_details, null)
        tvName = view.findViewById(R.id.tv_name)
        llEdit = view.findViewById(R.id.ll_edit)
        tvInstallment = view.findViewById(R.id.tv_installment)
        tvDate = view.findViewById(R.id.tv_date)
        tvAmount = view.findViewById(R.id.tv_amount)
        tvDueDate = view.findViewById(R.id.tv_due_date)
        tvNotes = view.findViewById(R.id.tv_notes)
        tvRecordPayment = view.findViewById(R.id.tv_record_payment)
        tvSendReminder = view.findViewById(R.id.tv_send_reminder)
        tvPayFees = view.findViewById(R.id.tv_pay_fees)
        llPayFeesWithEzCred = view.findViewById(R.id.ll_pay_fees_with_ez_cred)

        unpaidBottomSheet?.setContentView(view)
    }

    private fun showPaidDetailsSheet(){
        paidBottomSheet = BottomSheetDialog(requireContext())

        // This layout has no date, edit or action-button views, so only the fields listed here are
        // refreshed for the paid sheet.
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_paid_details, null)
        tvName = view.findViewById(R.id.tv_name)
        tvInstallment = view.findViewById(R.id.tv_installment)
        tvPaymentMode = view.findViewById(R.id.tv_payment_mode)
        tvAmount = view.findViewById(R.id.tv_amount)
        tvReceiptDate = view.findViewById(R.id.tv_receipt_date)
        tvNotes = view.findViewById(R.id.tv_notes)
        tvDownloadReceipt = view.findViewById(R.id.tv_download_receipt)
        tvViewRecord = view.findViewById(R.id.tv_view_record)

        paidBottomSheet?.setContentView(view)
    }

    private fun bindPaidTransaction(feeTransaction: FeeTransaction) {
        // When isStudent() is false, the name line shows the transaction name and the instalment
        // line shows only the number. When it is true, the name line shows the student's name and
        // the instalment line combines the transaction name and number.
        if(!presenter.isStudent()){
            tvName?.text = feeTransaction.transactionName
            tvInstallment?.text = String.format(
                Locale.getDefault(),
                getString(R.string.installment_number),
                feeTransaction.instalmentNumber
            )
        } else {
            tvName?.text = feeTransaction.student.name
            tvInstallment?.text = String.format(
                Locale.getDefault(),
                getString(R.string.installment_name_number),
                feeTransaction.transactionName,
                feeTransaction.instalmentNumber
            )
        }

        tvPaymentMode?.text = String.format(
            Locale.getDefault(),
            getString(R.string.paid_by_paymentmode),
            feeTransaction.paymentMode
        )

        // The discounted amount is adjusted by the transaction's own tax type and value, and the
        // formatter then receives the result as a string.
        val amountMajor = StringUtils.getAmountWithTax(feeTransaction.discountedAmount, feeTransaction.taxType, feeTransaction.taxValue)
        tvAmount?.text = CurrencyFormatter.getInstance().format(amountMajor.toString())
        // Converts the receipt timestamp from the ISO-style server pattern to the shared display
        // format.
        tvReceiptDate?.text = DateUtils2.formatDate(feeTransaction.receiptDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.DISPLAY_FORMAT)

        // Empty or null remarks hide the notes row. Otherwise the notes label string is placed
        // directly in front of the remarks, with no separator added by the format.
        if(!TextUtils.isEmpty(feeTransaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(
                Locale.getDefault(),
                "%s%s",
                getString(R.string.notes_with_colon),
                feeTransaction.remarks
            )
        } else {
            tvNotes?.visibility = View.GONE
        }
        // The tap is logged with an empty attribute map before the download starts, and the sheet
        // is dismissed whatever downloadReceipt decides.
        tvDownloadReceipt?.setOnClickListener {
            val data = HashMap<String, Any>()
            Analytics.logEvent("Profile_Course Receipt", data, requireContext())
            if(presenter.isStudent()) {
                downloadReceipt(feeTransaction)
            } else {
                downloadReceipt(feeTransaction)
            }
            paidBottomSheet?.dismiss()
        }

        if(presenter.isStudent()) {
            tvViewRecord?.visibility = View.VISIBLE
            tvViewRecord?.setOnClickListener {
                // Only the id is set on this FeeRecord, and it is taken from the transaction's
                // userFeeId. This is the same hand-off used by the edit row in
                // bindUpcomingTransaction, and both use request code 13222.
                val feeRecord = FeeRecord()
                feeRecord.id = feeTransaction.userFeeId
                val intent = Intent(activity, PaymentsInstallmentsActivity::class.java)
                intent.putExtra("param_fee_record", feeRecord)
                startActivityForResult(intent, 13222)
                paidBottomSheet?.dismiss()
            }
        } else {
            tvViewRecord?.visibility = View.GONE
        }
    }

    private fun bindUnpaidTransaction(feeTransaction: FeeTransaction) {
        tvName?.text = feeTransaction.transactionName
        tvInstallment?.text = String.format(
            Locale.getDefault(),
            getString(R.string.installment_number),
            feeTransaction.instalmentNumber
        )

        // The relative date line is hidden here because this binding shows only the absolute due
        // date.
        tvDate?.visibility = View.GONE

        val amountMajor = StringUtils.getAmountWithTax(feeTransaction.discountedAmount, feeTransaction.taxType, feeTransaction.taxValue)
        tvAmount?.text = CurrencyFormatter.getInstance().format(amountMajor.toString())
        tvDueDate?.text = DateUtils2.formatDate(feeTransaction.dueDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.DISPLAY_FORMAT)

        if (!TextUtils.isEmpty(feeTransaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(
                Locale.getDefault(),
                "%s%s",
                getString(R.string.notes_with_colon),
                feeTransaction.remarks
            )
        } else {
            tvNotes?.visibility = View.GONE
        }

        // The edit, record and reminder actions from the shared layout are hidden, leaving the
        // pay-fees actions as the only buttons.
        llEdit?.visibility = View.GONE
        tvRecordPayment?.visibility = View.GONE
        tvSendReminder?.visibility = View.GONE

        // Reset to the default label first because the ezEMIActive branch may replace it; a reused
        // TextView would otherwise keep an older label.
        tvPayFees?.text = getString(R.string.pay_fees)

        if (feeTransaction.ezEMIActive == AppConstants.YesNo.YES.value) {
            tvPayFees?.text = getString(R.string.pay_full_fees)
            llPayFeesWithEzCred?.visibility = View.VISIBLE
            llPayFeesWithEzCred?.setOnClickListener {
                // The sheet is dismissed before the active check, so an inactive instalment shows
                // the toast with the sheet already closed.
                unpaidBottomSheet?.dismiss()
                if (feeTransaction.isActive == AppConstants.YesNo.YES.value) {
                    // Pays through the presenter with the transaction id instead of opening
                    // PayFeeActivity.
                    presenter.payFullInstalment(feeTransaction.id)
                } else {
                    showToast(getString(R.string.you_can_pay_fees_active_instalments_only))
                }
            }
        } else {
            llPayFeesWithEzCred?.visibility = View.GONE
        }
        tvPayFees?.visibility = View.VISIBLE
        tvPayFees?.setOnClickListener {
            if (feeTransaction.isActive == AppConstants.YesNo.YES.value) {
                // PayFeeActivity receives a one-element list, so the same extra could carry
                // several instalments. Request code 776 triggers a reload on return.
                val intent = Intent(activity, PayFeeActivity::class.java)
                val transactions = ArrayList<FeeTransaction>()
                transactions.add(feeTransaction)
                intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", transactions)
                startActivityForResult(intent, 776)
            } else {
                showErrorMessage(R.string.you_can_pay_fees_active_instalments_only)
            }
            unpaidBottomSheet?.dismiss()
        }
    }

    private fun bindUpcomingTransaction(feeTransaction: FeeTransaction) {
        tvName?.text = feeTransaction.student.name

        tvInstallment?.text = String.format(
            Locale.getDefault(),
            getString(R.string.installment_name_number),
            feeTransaction.transactionName,
            feeTransaction.instalmentNumber
        )
        tvDate?.let {
            // parse throws ParseException on a malformed string, and that exception is caught by
            // the click listener. The !! only guards the nullable declared type.
            val date: Date? = dateFormat?.parse(feeTransaction.dueDate)
            // With DAY_IN_MILLIS as the minimum resolution, a due time two days ahead is shown in
            // whole days, for example as "In 2 days", rather than in hours.
            it.text = DateUtils.getRelativeTimeSpanString(
                date!!.time,
                System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS
            )
        }

        // Unlike the paid and unpaid bindings, this one takes the tax value from
        // presenter.getTaxValue() instead of the transaction's taxValue.
        val amountMajor = StringUtils.getAmountWithTax(feeTransaction.discountedAmount, feeTransaction.taxType, presenter.getTaxValue())
        tvAmount?.text = CurrencyFormatter.getInstance().format(amountMajor.toString())
        tvDueDate?.text = DateUtils2.formatDate(feeTransaction.dueDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.DISPLAY_FORMAT)

        if(!TextUtils.isEmpty(feeTransaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(
                Locale.getDefault(),
                "%s%s",
                getString(R.string.notes_with_colon),
                feeTransaction.remarks
            )
        } else {
            tvNotes?.visibility = View.GONE
        }

        llEdit?.setOnClickListener {
            val feeRecord = FeeRecord()
            feeRecord.id = feeTransaction.userFeeId

            val intent = Intent(activity, PaymentsInstallmentsActivity::class.java)
            intent.putExtra("param_fee_record", feeRecord)
            startActivityForResult(intent, 13222)
            unpaidBottomSheet?.dismiss()
        }
        // Recording a payment and sending a reminder both require an active instalment, and each
        // of them closes the sheet whichever branch runs.
        tvRecordPayment?.setOnClickListener {
            if(feeTransaction.isActive==AppConstants.YesNo.YES.value) {
                val intent = Intent(activity, RecordPaymentActivity::class.java)
                intent.putExtra("param_fee_transaction", feeTransaction)
                startActivityForResult(intent, 4521)
            } else {
                showErrorMessage(R.string.make_instalment_active_first)
            }
            unpaidBottomSheet?.dismiss()
        }
        tvSendReminder?.setOnClickListener {
            if (feeTransaction.isActive == AppConstants.YesNo.YES.value) {
                // The reminder needs three ids: the fee record id (userFeeId), the instalment id
                // and the presenter's record user id.
                presenter.sendReminder(feeTransaction.userFeeId, feeTransaction.id, presenter.getRecordUserId())
            } else {
                showErrorMessage(R.string.make_instalment_active_first)
            }
            unpaidBottomSheet?.dismiss()
        }
        // This binding offers no direct payment, so the pay button that bindUnpaidTransaction may
        // have shown is hidden.
        tvPayFees?.visibility = View.GONE
    }

    fun downloadReceipt(transaction: FeeTransaction) {
        // Downloads only when a receipt URL exists and storage-write permission is held. Otherwise
        // it asks for the permission with request code 3, and the presenter supplies the
        // permission array.
        if (!TextUtils.isEmpty(transaction.receiptUrl)) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val intent = Intent(activity, DownloadPaymentReceiptService::class.java)
                val bundle = Bundle()
                bundle.putString("param_download_url", transaction.receiptUrl)
                intent.putExtra("param_bundle", bundle)
                // The download runs in a separate service started from the activity, so it can
                // continue after the sheet closes; completion is reported through a notification.
                requireActivity().startService(intent)
                showMessage(R.string.receipt_being_downloaded_check_notification)
            } else {
                requestPermissions(3, *presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            }
        } else {
            showToast(getString(R.string.receipt_not_available_currently))
        }
    }

    override fun onPaymentsLoaded(responseData: PaymentsResponseModel.Data.ResponseData?) {
        showContent()
        paymentsAdapter?.apply {
            // Null lists are replaced with empty ones, so the adapter never receives a null
            // instalment list; the summary, however, may still be null.
            setData(
                responseData?.summary,
                responseData?.instalmentData?.dueInstalments ?: ArrayList(0),
                responseData?.instalmentData?.upcomingInstalments ?: ArrayList(0),
                responseData?.instalmentData?.paidInstalments ?: ArrayList(0)
            )
        }
    }

    override fun showRefreshLoader() {
        binding.swipeRefresh.apply {
            // The check avoids setting the same refreshing state twice when the presenter calls
            // this more than once.
            if(!isRefreshing) isRefreshing = true
        }
    }

    override fun hideRefreshLoader() {
        binding.swipeRefresh.apply {
            if(isRefreshing) isRefreshing = false
        }
    }

    fun showContent() {
        binding.emptyLayout.root.visibility = View.GONE
        binding.rvPayments.visibility = View.VISIBLE
    }

    /**
     * Swaps the list for the empty layout. The buttons and texts it shows depend on
     * presenter.isStudent() and on whether the fee-record listing is empty.
     */
    @SuppressLint("SetTextI18n")
    override fun showEmptyState() {
        binding.emptyLayout.root.visibility = View.VISIBLE
        binding.rvPayments.visibility = View.GONE

        if(presenter.isStudent()) {
            binding.emptyLayout.apply {
                tvTitle.text = getString(R.string.no_payment_records)
                tvSubtitle.text = getString(R.string.its_super_easy_and_convenient_manage_payments_online)
                btnAddRecord.visibility = View.VISIBLE
                btnAddRecord.text = getString(R.string.add_payment_record)
            }

            binding.emptyLayout.root.setOnClickListener { trackEvent("Profile_Payment_NewRecord_Click") }
            binding.emptyLayout.btnAddRecord.setOnClickListener {
                // Faculty access is checked first. After that, existing fee records open
                // FeeRecordActivity with request code 991, which reloads on return, and no records
                // open FeeRecordDialog instead.
                if(presenter.hasFacultyAccess()) {
                    if (presenter.hasFeeRecords()) {
                        startActivityForResult(Intent(activity, FeeRecordActivity::class.java), 991)
                    } else {
                        FeeRecordDialog().show(childFragmentManager, FeeRecordDialog.TAG)
                    }
                } else {
                    showErrorMessage(R.string.faculty_access_error)
                }
            }
        } else {
            if(presenter.isFeeRecordListingEmpty()) {
                binding.emptyLayout.tvTitle.text = getString(R.string.no_payment_records)
                binding.emptyLayout.tvSubtitle.text = ""
                binding.emptyLayout.btnAddRecord.visibility = View.GONE
            } else {
                binding.emptyLayout.tvTitle.text = getString(R.string.you_dont_have_any_transactions_to_show)
                binding.emptyLayout.btnAddRecord.visibility = View.GONE
                // No branch sets the subtitle back to visible, so once this path hides it, it
                // stays hidden for the life of this view.
                binding.emptyLayout.tvSubtitle.visibility = View.GONE
            }
        }
    }

    // Only reads the user id; the event itself is not sent anywhere.
    private fun trackEvent(event: String) {
        getMetaData()?.userId
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for every request code this fragment starts activities with, whatever the result
        // code, so a cancelled screen also triggers a fetch. The permission request code 3 is not
        // in this list.
        if(requestCode==776 || requestCode==991 || requestCode==1234
                || requestCode==4521 || requestCode==13222) {
            presenter.fetchPayments(getMetaData()?.userId!!, getTab()?.tabCategory!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in onCreateView, so the presenter never holds a view whose binding
        // has been destroyed.
        presenter.detachView()
    }

    companion object {

        /**
         * The metadata is stored as a parcelable, while the Tab is serialized to a JSON string
         * under tabKey.
         */
        fun newInstance(metaData: MetaData?, tab: Tab): StudentPaymentsFragment {
            val bundle = Bundle().apply {
                putParcelable(BaseFragment.metaDataKey, metaData)
                putString(BaseFragment.tabKey, JsonUtils().toJson(tab, Tab::class.java))
            }
            return StudentPaymentsFragment().apply {  arguments = bundle }
        }
    }
}
