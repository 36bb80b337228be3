/*
 * Shows a paged list of paid fee transactions with total, cash and card sums, driven by an
 * injected presenter that fetches data and answers through the PaidFeesView callbacks
 * (showTransactions, showPaidSummary, setBatches, onFiltersReset, showLoading, hideLoading). The
 * active filter lives in shared fields: the fromDate and toDate strings, selectedBatchIds,
 * checkedRadioId, and the search query held by the presenter. loadPaidFees passes that filter to
 * fetchPaidSummary and fetchPaidTransactions, first resetting paging and the list when asked to. A
 * filter bottom sheet picks a date range and batches, and a details bottom sheet shows one
 * transaction with receipt download and a link to its fee record. Typed search text is debounced
 * by 500 ms on a Timer and posted back through handler; onViewCreated must build allRadio in
 * setupFilterSheet before anything reads it.
 */
package fees.paid;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.classplus.app.data.model.batch.list.BatchList;
import co.classplus.app.data.model.payments.feerecord.FeeRecord;
import co.classplus.app.data.model.payments.transactions.FeeTransaction;
import co.classplus.app.data.model.payments.transactions.PaidSummaryModel;
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.classplus.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.jones.fkuzu.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import base.BaseFragment;

import utils.CurrencyFormatter;
import utils.DateUtils2;
import utils.Logger2;
import utils.TagUtils;

import pickers.DatePickerFragment;

import utils.ViewUtils;

import w7.PaidFeesBinding;

import zg.BatchFilterAdapter;

import adapters.CheckListAdapter;

/**
 * Acts both as the presenter's view and as the listener the transaction list calls back into.
 */
public class PaidFeesFragment extends BaseFragment implements PaidFeesView, TransactionAdapter.TransactionAdapterListener {

    /**
     * Set in onCreateView and read by every view method, so those methods may only run once the
     * view is inflated.
     */
    public PaidFeesBinding binding;
    /**
     * Null until injectAndBind runs; every setup step in onViewCreated depends on it.
     */
    @Inject
    public MvpPresenter<PaidFeesView> presenter;

    public TransactionAdapter transactionAdapter;

    /**
     * Read from the arguments; it switches the details sheet between the transaction name and the
     * student name and hides the view-record link.
     */
    public boolean isStudentParent;
    /**
     * Locale.US keeps the digits Latin in the yyyy-MM-dd strings sent to the presenter, whatever
     * the device locale.
     */
    public SimpleDateFormat dateFormat;
    /**
     * startDate and endDate are reused Calendars, overwritten both by the 7- and 14-day presets
     * and by the custom date pickers.
     */
    public Calendar startDate;
    public Calendar endDate;

    public BottomSheetDialog filterSheet;

    /**
     * Replaced on each non-empty keystroke, because a cancelled Timer cannot take new tasks.
     */
    public Timer searchTimer;
    /**
     * Bound to the looper of the thread that constructs the fragment; search tasks post through it
     * so the load runs there and not on the Timer's background thread.
     */
    public final Handler handler = new Handler();

    /**
     * Stores the flag in the fragment arguments, which the framework restores when it recreates
     * the fragment.
     */
    public static PaidFeesFragment newInstance(boolean isStudentParent) {
        PaidFeesFragment paidFeesFragment = new PaidFeesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_is_student_parent", isStudentParent);
        paidFeesFragment.setArguments(bundle);
        return paidFeesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment machinery adds the returned root to the
        // container itself.
        binding = PaidFeesBinding.inflate(inflater, container,false);

        // Injection and presenter attach happen here, before the view is returned, so the
        // presenter exists for the setup that follows.
        injectAndBind(binding.getRoot());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View rootView) {
        // Requires the arguments written by newInstance; without them getArguments() returns null
        // and this line throws.
        isStudentParent = getArguments().getBoolean("param_is_student_parent");

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();

        // Needs the injected presenter, since it asks isTutor to choose the hint text.
        setupSearch();

        transactionAdapter = new TransactionAdapter(getContext(), new ArrayList<>(), this, isStudentParent);
        binding.recyclerView.setAdapter(transactionAdapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Paging is driven by the outer scroll view: every scroll change checks whether the list
        // bottom is reached.
        binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> loadMoreOnScroll());

        // With nested scrolling off the list scrolls only with the outer scroll view, which is
        // what loadMoreOnScroll measures.
        ViewUtils.setNestedScrollingEnabled(binding.recyclerView, false);

        // Must exist before setupFilterSheet, which sets its listener and attaches it to the batch
        // list.
        batchFilterAdapter = new BatchFilterAdapter();
        setupFilterSheet();

        // allRadio is only assigned inside setupFilterSheet, so this must follow it; the applied
        // date filter starts as All.
        checkedRadioId = allRadio.getId();

        // No dates and no clearing: the adapter is still empty, so the first page simply fills it.
        loadPaidFees(null, null, false);

        setupDetailsSheet();

        // Pull to refresh turns the spinner off at once and reloads from page one with the date
        // filter back at All; showLoading may turn the spinner on again while data loads.
        binding.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                binding.swipeRefreshLayout.setRefreshing(false);
                clearFilters();
            }
        });

        searchTimer = new Timer();

        binding.filterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_color_primary_14dp, 0);
        // Fills the batch list of the filter sheet; the result comes back through setBatches.
        presenter.fetchBatches(presenter.getFilterParam());

        setupClickListeners();
    }

    /**
     * Fetches the summary and a page of transactions with the same dates and batch ids. New pages
     * are appended, so isClear resets paging and empties the list to make the next page the first
     * one; scroll paging passes false to keep existing rows.
     */
    public final void loadPaidFees(String fromDate, String toDate, boolean isClear) {
        if (isClear) {
            presenter.resetPaging();
            transactionAdapter.clearItems();
        }

        // The summary is refetched on every call, including scroll paging, using the applied
        // selectedBatchIds rather than the adapter's pending selection.
        presenter.fetchPaidSummary(fromDate, toDate, presenter.getFilterParam(), selectedBatchIds);
        presenter.fetchPaidTransactions(fromDate, toDate, presenter.getFilterParam(), selectedBatchIds);
    }

    @Override
    public void showLoading() {
        // The guards skip setRefreshing when the indicator is already in the wanted state.
        if (!binding.swipeRefreshLayout.isRefreshing()) {
            binding.swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if (binding.swipeRefreshLayout.isRefreshing()) {
            binding.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showTransactions(ArrayList<FeeTransaction> feeTransactionList) {
        // Rows are appended, so the empty state is judged on the whole list: an empty page after
        // earlier pages leaves the content visible.
        transactionAdapter.addItems(feeTransactionList);

        if (transactionAdapter.getItemCount() < 1) {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.contentLayout.setVisibility(View.GONE);
        } else {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPaidSummary(PaidSummaryModel data) {
        // Each amount is turned into a string before formatting; getPaidSummary() must be non-null
        // or these lines throw.
        binding.totalAmountText.setText(CurrencyFormatter.Instance.getInstance().formatAmount(String.valueOf(data.getPaidSummary().getTotalAmount()), 0));
        binding.cashAmountText.setText(CurrencyFormatter.Instance.getInstance().formatAmount(String.valueOf(data.getPaidSummary().getCashAmount()), 0));
        binding.cardAmountText.setText(CurrencyFormatter.Instance.getInstance().formatAmount(String.valueOf(data.getPaidSummary().getCardAmount()), 0));
    }

    @Override
    public void showDetailsSheet(FeeTransaction feeTransaction) {
        // The details sheet exists only after onViewCreated; a call before that is ignored.
        if (detailsSheet != null) {
            fillDetailsSheet(feeTransaction);
            detailsSheet.show();
        }
    }

    /**
     * A null bound means no date limit. Presets and the custom pickers set these, and scroll
     * paging reuses them so later pages keep the same range.
     */
    public String fromDate = null, toDate = null;

    @Override
    public void setBatches(List<? extends BatchList> data) {
        batchFilterAdapter.setBatches(data);
        // The view-more toggle appears only when there are more batches than FOLDED_COUNT, and its
        // label restarts at view more.
        viewMoreText.setVisibility(data.size() > CheckListAdapter.FOLDED_COUNT ? View.VISIBLE : View.GONE);
        viewMoreText.setText(R.string.view_more);
    }

    @Override
    public void onFiltersReset() {
        // Refetches the summary without dates, then checking All fires the radio listener, which
        // nulls fromDate and toDate.
        presenter.fetchPaidSummary(null, null, presenter.getFilterParam(), selectedBatchIds);
        allRadio.setChecked(true);
        setDataLoaded(true);
    }

    public final void setupClickListeners() {
        binding.searchLayout.searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchIconClicked();
            }
        });

        binding.filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterSheet();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13222 is the request code used by onViewRecordClicked; an OK result reloads the list
        // from page one.
        if (requestCode == 13222 && resultCode == Activity.RESULT_OK) {
            clearFilters();
        }
    }


    //INITIALISE
    public final void injectAndBind(View view) {
        // Injection must come first, since presenter is null until then and attachView is called
        // on it.
        getActivityComponent().inject(this);
        presenter.attachView(this);
        setUpViews((ViewGroup) view);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        // Stops the search timer and drops any search load still queued on the handler so it
        // cannot run after the fragment is destroyed.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPermissionResult(int permissionCode, boolean permissionGranted) {
        switch (permissionCode) {
            // 3 is the request code passed by downloadReceipt; only a denial is handled, and a
            // grant does not retry the download, so the user taps again.
            case 3:
                if (!permissionGranted)
                    showToast(R.string.storage_permission_required_for_download);
                break;
        }
    }

    //UTILS
    public final void downloadReceipt(FeeTransaction feeTransaction) {
        // A null or empty receipt URL shows an error instead of downloading.
        if (!TextUtils.isEmpty(feeTransaction.getReceiptUrl())) {
            // The URL goes to the download service inside a nested bundle stored under
            // param_bundle.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(getActivity(), DownloadPaymentReceiptService.class);
                Bundle bundle = new Bundle();
                bundle.putString("param_download_url", feeTransaction.getReceiptUrl());
                intent.putExtra("param_bundle", bundle);
                getActivity().startService(intent);
                showToast(R.string.receipt_being_downloaded_check_notification);
            } else {
                requestAppPermissions(3, presenter.getPermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        } else {
            showError(R.string.receipt_not_available_currently);
        }
    }

    //SELECT FILTER
    public TextView viewMoreText;
    /**
     * selectedBatchIds is the applied batch filter, separate from the adapter's pending selection
     * until Apply or the custom date radio copies it over.
     */
    public RecyclerView batchesRecycler;
    public HashSet<Integer> selectedBatchIds = new HashSet<>();
    /**
     * Mirrors whether every batch is selected in the adapter, so the select-all label can toggle
     * between select and deselect.
     */
    public boolean allBatchesSelected = false;

    public BatchFilterAdapter batchFilterAdapter;

    public final void setupFilterSheet() {
        filterSheet = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);


        TextView titleText = view.findViewById(R.id.tv_heading);
        TextView batchesCountText = view.findViewById(R.id.tv_batches_count);
        TextView applyFilterText = view.findViewById(R.id.btn_apply_payment_filter);
        TextView selectAllText = view.findViewById(R.id.tv_select_all);
        TextView clearAllText = view.findViewById(R.id.tv_clear_all);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        LinearLayout filterByBatchesLayout = view.findViewById(R.id.ll_batches_filter);

        // Students and parents get no batch filter; only the date options show.
        if (presenter.isStudent() || presenter.isParent()) {
            filterByBatchesLayout.setVisibility(View.GONE);
        } else {
            filterByBatchesLayout.setVisibility(View.VISIBLE);
        }

        ImageView closeIcon = view.findViewById(R.id.iv_close);

        selectAllText.setOnClickListener(new View.OnClickListener() {

            private void clearSelection() {
                batchFilterAdapter.deselectAll();
            }

            private void selectAll() {
                batchFilterAdapter.selectAll();
            }

            @Override
            public void onClick(View v) {
                // The label and flag change at once, while the adapter change is posted to run on
                // a later pass of the message loop.
                if (allBatchesSelected) {
                    new Handler().post(() -> clearSelection());
                    selectAllText.setText(R.string.select_all_caps);
                    allBatchesSelected = false;
                } else {
                    new Handler().post(() -> selectAll());
                    selectAllText.setText(R.string.deselect_all_caps);
                    allBatchesSelected = true;
                }
            }
        });

        clearAllText.setOnClickListener(v -> {
            onClearAllClicked(radioGroup, v);
        });

        // Keeps the select-all label and the selected-count text in step with taps made inside the
        // batch list.
        batchFilterAdapter.setListener(new BatchFilterAdapter.BatchFilterListener() {
            @Override
            public void onAllSelectedChanged(boolean allSelected) {
                allBatchesSelected = allSelected;
                if (allSelected) {
                    selectAllText.setText(R.string.deselect_all_caps);
                } else {
                    selectAllText.setText(R.string.select_all_caps);
                }
            }

            @Override
            public void onSelectedCountChanged(int selectedBatches) {
                batchesCountText.setText(TagUtils.getBatchCountText(requireContext(), selectedBatches));
            }
        });

        batchesRecycler = view.findViewById(R.id.rv_batches);
        batchesRecycler.setNestedScrollingEnabled(false);
        batchesRecycler.setAdapter(batchFilterAdapter);

        viewMoreText = view.findViewById(R.id.tv_view_more_less);
        viewMoreText.setOnClickListener(v -> {
            onViewMoreToggled(v);
        });

        // Only allRadio is kept as a field, because clearFilters, onFiltersReset and
        // onClearAllClicked check it from outside the sheet.
        allRadio = view.findViewById(R.id.radio_btn_zero);
        RadioButton sevenDaysRadio = view.findViewById(R.id.radio_btn_one);
        RadioButton fourteenDaysRadio = view.findViewById(R.id.radio_btn_two);
        RadioButton customRadio = view.findViewById(R.id.radio_btn_three);

        titleText.setText(R.string.filter);
        allRadio.setText(R.string.all);
        sevenDaysRadio.setText(R.string.last_7_days);
        fourteenDaysRadio.setText(R.string.last_14_days);
        customRadio.setText(R.string.custom_date);

        // Choosing a preset only updates fromDate and toDate; nothing loads until Apply, except
        // that the custom option closes the sheet.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onDateRangeChanged(group, checkedId);
        });

        // Runs alongside the checked-change listener, so tapping Custom both closes the sheet and
        // opens the start date picker.
        customRadio.setOnClickListener(v -> {
            onCustomDateClicked(v);
        });

        // On each show the sheet is rebuilt from the applied state, so changes left unapplied the
        // last time are discarded.
        filterSheet.setOnShowListener(dialog -> {
            onFilterSheetShown(selectAllText, radioGroup, batchesCountText, dialog);
        });

        closeIcon.setOnClickListener(v -> {
            onFilterCloseClicked(v);
        });

        applyFilterText.setOnClickListener(v -> {
            onApplyFilter(radioGroup, v);
        });

        filterSheet.setContentView(view);
    }

    public void showFilterSheet() {
        if (filterSheet != null) {
            filterSheet.show();
        }
    }

    public RadioButton allRadio;
    /**
     * The radio id last applied, restored into the group when the sheet reopens.
     */
    public int checkedRadioId;

    public void onSearchIconClicked() {
        // Expands the search field only when it is collapsed, hiding the hint text laid over it.
        if (binding.searchLayout.searchView.isIconified()) {
            binding.searchLayout.searchHint.setVisibility(View.GONE);
            binding.searchLayout.searchView.setIconified(false);
        }
    }

    public final void setupSearch() {
        // search_plate is the SearchView's internal text background, set to white here.
        View searchPlate = binding.searchLayout.searchView.findViewById(androidx.appcompat.R.id.search_plate);
        searchPlate.setBackgroundColor(getResources().getColor(com.otpless.R.color.white));

        String searchHintText;
        if (presenter.isTutor()) {
            searchHintText = getString(R.string.search_by_course_or_name);
        } else {
            searchHintText = getString(R.string.search_by_course);
        }

        binding.searchLayout.searchHint.setText(searchHintText);

        binding.searchLayout.searchView.setOnSearchClickListener(v -> hideSearchHint(v));
        // showSearchHint returns false, so the SearchView still performs its default close.
        binding.searchLayout.searchView.setOnCloseListener(() -> showSearchHint());

        binding.searchLayout.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling; searches run only from
                // text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (TextUtils.isEmpty(query)) {
                    // An empty query is acted on only once the search view has a width, so an
                    // empty-text callback before the view is laid out does not clear the search or
                    // reload the list. A search still pending from the last keystroke is cancelled.
                    if (binding.searchLayout.searchView.getWidth() > 0) {
                        searchTimer.cancel();
                        presenter.setSearchQuery(null);
                        clearFilters();
                    }
                } else {
                    // Debounce: typing a then b quickly schedules a load for a, cancels it on b,
                    // and schedules one for ab, so one load runs 500 ms after the last keystroke.
                    searchTimer.cancel();
                    // A new Timer is needed because a cancelled Timer throws IllegalStateException
                    // on schedule.
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        private void loadQuery(String query) {
                            presenter.setSearchQuery(query);
                            clearFilters();
                        }

                        @Override
                        public void run() {
                            // run() executes on the Timer's thread, so the presenter and view work
                            // is posted back through handler.
                            handler.post(() -> {
                                loadQuery(query);
                            });
                        }
                    }, 500);
                }
                return true;
            }
        });
    }

    /**
     * Resets the date filter to All and reloads from page one, keeping the applied batch ids and
     * the search query. If All is already checked no change event fires, so the dates are nulled
     * here; otherwise setChecked fires the group listener, which nulls them.
     */
    public final void clearFilters() {
        // The summary is fetched here without dates and fetched once more inside loadPaidFees.
        presenter.fetchPaidSummary(null, null, presenter.getFilterParam(), selectedBatchIds);
        checkedRadioId = allRadio.getId();
        if (allRadio.isChecked()) {
            fromDate = null;
            toDate = null;
            loadPaidFees(null, null, true);
        } else {
            allRadio.setChecked(true);
            loadPaidFees(null, null, true);
        }
    }

    private boolean showSearchHint() {
        binding.searchLayout.searchHint.setVisibility(View.VISIBLE);
        // Returning false lets SearchView clear and collapse itself as usual.
        return false;
    }

    private void hideSearchHint(View v) {
        binding.searchLayout.searchHint.setVisibility(View.GONE);
    }

    private void loadMoreOnScroll() {
        // rv_paid is the list inside the outer scroll view whose bottom edge is compared with the
        // visible area.
        View view = binding.scrollView.findViewById(R.id.rv_paid);

        // Calculate the scroll diff
        int diff = view.getBottom() - (binding.scrollView.getHeight() + binding.scrollView.getScrollY());

        // Only an exact match triggers: bottom 2000, height 1200, scrollY 800 gives 0 and loads;
        // if the list is shorter than the viewport, diff stays negative and nothing loads.
        if (diff == 0) {
            // The guards stop duplicate requests while a page is in flight and after the last
            // page.
            if (!presenter.isLoading() && presenter.canLoadMore()) {
                loadPaidFees(fromDate, toDate, false);
            }
        }
    }

    public BottomSheetDialog detailsSheet;
    public TextView nameText, installmentText, paymentModeText, amountText, receiptDateText, notesText, downloadReceiptText, viewRecordText;

    /**
     * The sheet views are looked up once and refilled for each transaction in fillDetailsSheet.
     */
    public final void setupDetailsSheet() {
        detailsSheet = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_paid_details, null);
        nameText = view.findViewById(R.id.tv_name);
        installmentText = view.findViewById(R.id.tv_installment);
        paymentModeText = view.findViewById(R.id.tv_payment_mode);
        amountText = view.findViewById(R.id.tv_amount);
        receiptDateText = view.findViewById(R.id.tv_receipt_date);
        notesText = view.findViewById(R.id.tv_notes);
        downloadReceiptText = view.findViewById(R.id.tv_download_receipt);
        viewRecordText = view.findViewById(R.id.tv_view_record);
        detailsSheet.setContentView(view);
    }

    public final void fillDetailsSheet(FeeTransaction feeTransaction) {
        if (isStudentParent) {
            nameText.setText(feeTransaction.getTransactionName());
            // A student or parent sees only the instalment number, while others see the
            // transaction name and the number.
            installmentText.setText(String.format(Locale.getDefault(), getString(R.string.installment_number), feeTransaction.getInstalmentNumber()));
        } else {
            nameText.setText(feeTransaction.getStudent().getName());
            installmentText.setText(String.format(Locale.getDefault(), getString(R.string.installment_name_number), feeTransaction.getTransactionName(), feeTransaction.getInstalmentNumber()));
        }

        paymentModeText.setText(String.format(Locale.getDefault(), getString(R.string.paid_by_paymentmode), feeTransaction.getPaymentMode()));

        // The shown amount is the discounted amount with tax applied by TagUtils.getAmountWithTax
        // from the tax type and value.
        double amount = TagUtils.getAmountWithTax(feeTransaction.getDiscountedAmount(), feeTransaction.getTaxType(), feeTransaction.getTaxValue());
        amountText.setText(CurrencyFormatter.Instance.getInstance().formatAmount(String.valueOf(amount)));

        // The receipt date is parsed with Z as a literal character, not as a time zone, and shown
        // as dd/MM/yyyy.
        receiptDateText.setText(DateUtils2.Instance.convertDateFormat(feeTransaction.getReceiptDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy"));

        if (!TextUtils.isEmpty(feeTransaction.getRemarks())) {
            notesText.setVisibility(View.VISIBLE);
            notesText.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), feeTransaction.getRemarks()));
        } else {
            notesText.setVisibility(View.GONE);
        }

        // Set again on each fill so the click acts on the transaction now shown, not an earlier
        // one.
        downloadReceiptText.setOnClickListener(v -> {
            onDownloadReceiptClicked(feeTransaction, v);
        });

        if (isStudentParent) {
            viewRecordText.setVisibility(View.GONE);
        } else {
            viewRecordText.setVisibility(View.VISIBLE);
            // The view-record link is bound afresh for each transaction, so it opens the record
            // shown now.
            viewRecordText.setOnClickListener(v -> {
                onViewRecordClicked(feeTransaction, v);
            });
        }
    }

    //FILTERS VIEWS
    public final void showEndDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();

        datePickerFragment.setTitle(getString(R.string.end_date));

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        datePickerFragment.setDate(year, month, day);

        // The range runs from the epoch (0 ms) to now, so future dates cannot be picked; the
        // picker opens on today.
        datePickerFragment.setMinDate(0L);
        datePickerFragment.setMaxDate(System.currentTimeMillis());

        datePickerFragment.setOnDateSetListener((pickedYear, pickedMonth, pickedDay) -> onEndDateSelected(pickedYear, pickedMonth, pickedDay));
        datePickerFragment.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    public final void showStartDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();

        datePickerFragment.setTitle(getString(R.string.start_date));

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        datePickerFragment.setDate(year, month, day);

        datePickerFragment.setMinDate(0L);
        datePickerFragment.setMaxDate(System.currentTimeMillis());

        datePickerFragment.setOnDateSetListener((pickedYear, pickedMonth, pickedDay) -> onStartDateSelected(pickedYear, pickedMonth, pickedDay));
        datePickerFragment.show(getFragmentManager(), DatePickerFragment.TAG);
    }

    /**
     * The custom flow runs start picker, then end picker, then one load; cancelling the end picker
     * leaves the earlier range in place.
     */
    private void onStartDateSelected(int year, int month, int dayOfMonth) {
        startDate.set(Calendar.YEAR, year);
        startDate.set(Calendar.MONTH, month);
        startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showEndDatePicker();
    }

    private void onEndDateSelected(int year, int month, int dayOfMonth) {
        endDate.set(Calendar.YEAR, year);
        endDate.set(Calendar.MONTH, month);
        endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Both bounds are formatted as yyyy-MM-dd with Latin digits, the form sent to the
        // presenter. No check is made that the start comes before the end.
        fromDate = dateFormat.format(startDate.getTime());
        toDate = dateFormat.format(endDate.getTime());
        loadPaidFees(fromDate, toDate, true);
    }

    /**
     * Resets only the sheet: the adapter selection and the radio go back to All. Checking All
     * fires the group listener, which nulls fromDate and toDate at once, but nothing loads until
     * Apply.
     */
    private void onClearAllClicked(RadioGroup radioGroup, View view) {
        batchFilterAdapter.reset();
        checkedRadioId = allRadio.getId();

        try {
            radioGroup.check(checkedRadioId);
        } catch (Exception e) {
            Logger2.logException(e);
        }

    }

    private void onDownloadReceiptClicked(FeeTransaction feeTransaction, View view) {
        if (presenter.isTutor()) {
            downloadReceipt(feeTransaction);
        } else {
            downloadReceipt(feeTransaction);
        }
        // The sheet closes whichever way the download goes.
        detailsSheet.dismiss();
    }

    private void onViewRecordClicked(FeeTransaction feeTransaction, View view) {
        // The record screen gets a FeeRecord with only its id set, taken from the transaction's
        // user fee id.
        FeeRecord feeRecord = new FeeRecord();
        feeRecord.setId(feeTransaction.getUserFeeId());
        Intent intent = new Intent(getActivity(), PaymentsInstallmentsActivity.class);
        intent.putExtra("param_fee_record", feeRecord);
        startActivityForResult(intent, 13222);
        detailsSheet.dismiss();
    }

    private void onDateRangeChanged(RadioGroup group, int checkedId) {
        // Presets count back from now: if today is the 20th of a month, Last 7 days gives the 13th
        // to the 20th, both formatted as yyyy-MM-dd.
        switch (checkedId) {
            case R.id.radio_btn_zero:
                fromDate = null;
                toDate = null;
                break;
            case R.id.radio_btn_one:
                startDate.setTimeInMillis(System.currentTimeMillis());
                startDate.add(Calendar.DAY_OF_YEAR, -7);

                endDate.setTimeInMillis(System.currentTimeMillis());

                fromDate = dateFormat.format(startDate.getTime());
                toDate = dateFormat.format(endDate.getTime());
                break;
            case R.id.radio_btn_two:

                startDate.setTimeInMillis(System.currentTimeMillis());
                startDate.add(Calendar.DAY_OF_YEAR, -14);

                endDate.setTimeInMillis(System.currentTimeMillis());

                fromDate = dateFormat.format(startDate.getTime());
                toDate = dateFormat.format(endDate.getTime());
                break;

            // Custom closes the sheet here; the date pickers are opened by the radio's own click
            // listener.
            case R.id.radio_btn_three:
                filterSheet.dismiss();
                break;

        }
    }

    private void onCustomDateClicked(View view) {
        // As when applying, the stored batch ids are replaced with the adapter's selection.
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchFilterAdapter.getSelectedIds());
        showStartDatePicker();
        filterSheet.dismiss();
    }

    private void onFilterSheetShown(TextView selectAllText, RadioGroup radioGroup, TextView batchesCountText, DialogInterface dialog) {
        if (allBatchesSelected) {
            selectAllText.setText(R.string.deselect_all_caps);
        } else {
            selectAllText.setText(R.string.select_all_caps);
        }
        // The pending selection is wiped and refilled from the applied ids, with the list folded
        // back to its short form.
        batchFilterAdapter.reset();
        batchFilterAdapter.setSelectedIds(selectedBatchIds);

        if (batchFilterAdapter.isExpanded()) {
            batchFilterAdapter.toggleExpanded();
        }

        // Restores the last applied date radio; a failure is logged and the sheet still shows.
        try {
            radioGroup.check(checkedRadioId);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        viewMoreText.setText(R.string.view_more);
        batchesCountText.setText(TagUtils.getBatchCountText(requireContext(), selectedBatchIds.size()));
    }

    private void onFilterCloseClicked(View view) {
        filterSheet.dismiss();
    }

    private void onViewMoreToggled(View view) {
        // The toggle reads its own label text to decide which way it is flipping before expanding
        // or folding the list.
        if (viewMoreText.getText().toString().equals(getString(R.string.view_more))) {
            viewMoreText.setText(R.string.view_less);
        } else {
            viewMoreText.setText(R.string.view_more);
        }
        batchFilterAdapter.toggleExpanded();
    }

    private void onApplyFilter(RadioGroup radioGroup, View view) {
        // Commits the checked radio and the batch selection; fromDate and toDate were already set
        // when the radio changed, so the load uses them directly.
        checkedRadioId = radioGroup.getCheckedRadioButtonId();
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchFilterAdapter.getSelectedIds());
        loadPaidFees(fromDate, toDate, true);
        filterSheet.dismiss();
    }
}
