/*
 * Drives a fee screen: it loads an upcoming-fee summary and a paged list of upcoming transactions,
 * sends fee reminders and loads the batch list for filtering. The summary and transactions
 * requests can run together and share one loader, so each sets its own loading flag and the loader
 * is hidden only once both flags are clear. Transactions are fetched 20 at a time from
 * transactionOffset, which each full page advances and which hasMore and progressVisible report
 * back to the view. When isCaretaker() is true the requests go to filtered endpoints that take the
 * passed tutor id and batch ids; otherwise the UploadManager's own tutor id is used. Failed calls
 * store their arguments in a Bundle with a flag so retry can replay them.
 */
package payments;

import android.os.Bundle;

import io.reactivex.Observable;

import co.classplus.app.ClassplusApplication;
import co.classplus.app.data.model.batch.list.BatchList;
import co.classplus.app.data.model.batch.list.TotalBatchesModel;
import co.classplus.app.data.model.payments.SendReminderModel;
import co.classplus.app.data.model.payments.transactions.FeeTransactionModel;
import co.classplus.app.data.model.payments.transactions.UpcomingSummaryModel;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.classplus.app.ui.base.BasePresenter;
import co.jones.fkuzu.R;

import cj.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;
import k7.UploadManager;

import java.util.Collections;
import java.util.HashSet;

import javax.inject.Inject;

import utils.AppConstants;
import utils.TagUtils;

public class FeeTransactionsPresenter<V extends FeeTransactionsView> extends BasePresenter<V> implements FeeTransactionsMvpPresenter<V> {

    /**
     * Sent with both the summary and the transactions requests; setFilterKey is the only writer
     * here.
     */
    public String filterKey;
    /**
     * Only resetOffset sets it back to 0; loadTransactions always asks for the page at its current
     * value.
     */
    public int transactionOffset = 0;
    /**
     * Starts true and is set false as soon as a page returns fewer than 20 transactions.
     */
    public boolean hasMore = true;
    /**
     * True while a transactions request is running; cleared by both its success and its error
     * handler.
     */
    public boolean progressVisible = false;

    /**
     * These two flags let hideLoaderWhenDone know whether the other request is still running.
     */
    public boolean transactionsLoading;
    public boolean summaryLoading;

    @Inject
    public FeeTransactionsPresenter(UploadManager uploadManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(uploadManager, schedulerProvider, compositeDisposable);
    }

    public static int compareByName(BatchList batchList, BatchList otherBatch) {
        // Compares lowercased names, so "alpha" sorts before "Beta"; a plain compareTo would put
        // "Beta" first because 'B' comes before 'a'.
        return batchList.getName().toLowerCase().compareTo(otherBatch.getName().toLowerCase());
    }

    @Override
    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    public boolean isProgressVisible() {
        return progressVisible;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }


    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
    }

    @Override
    public void resetOffset() {
        transactionOffset = 0;
    }

    @Override
    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    @Override
    public void loadSummary(String start, String end, int tutorId, HashSet<Integer> selectedBatchIds) {

        // Set before the request so a transactions response arriving first will not hide the
        // shared loader.
        summaryLoading = true;
        getView().showLoading();

        Observable<UpcomingSummaryModel> model;
        if (isCaretaker()) {
            // A tutorId of -1 is sent as null. Without the caretaker check, the tutorId and
            // selectedBatchIds arguments are ignored by the request but are still kept in the
            // Bundle for a retry.
            model = getUploadManager().getFilteredSummary(getUploadManager().getAccessToken(), filterKey, start, end, tutorId == -1 ? null : tutorId, TagUtils.join(selectedBatchIds));
        } else {
            model = getUploadManager().getSummary(getUploadManager().getAccessToken(), filterKey, start, end, getUploadManager().getTutorId() == -1 ? null : getUploadManager().getTutorId());
        }

        getCompositeDisposable().add(model.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(this::handleSummaryResponse,
                        throwable -> handleSummaryError(start, end, tutorId, selectedBatchIds, throwable)));
    }

    @Override
    public void loadTransactions(String start, String end, int tutorId, HashSet<Integer> selectedBatchIds) {
        transactionsLoading = true;
        getView().showLoading();
        setProgressVisible(true);

        Observable<FeeTransactionModel> model;

        if (isCaretaker()) {
            // Both branches ask for the UPCOMING type with a page size of 20, matching the size
            // test in handleTransactionsResponse.
            model = getUploadManager().getUpcomingTransactions(getUploadManager().getAccessToken(), AppConstants.TransactionType.UPCOMING.getValue(),
                    filterKey, 20, transactionOffset, start, end, tutorId == -1 ? null : tutorId, TagUtils.join(selectedBatchIds));
        } else {
            model = getUploadManager().getTransactions(getUploadManager().getAccessToken(), AppConstants.TransactionType.UPCOMING.getValue(),
                    filterKey, 20, transactionOffset, start, end, getUploadManager().getTutorId() == -1 ? null : getUploadManager().getTutorId());
        }

        getCompositeDisposable().add(model.subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(this::handleTransactionsResponse,
                        throwable -> handleTransactionsError(start, end, tutorId, selectedBatchIds, throwable)));
    }

    @Override
    public void retry(Bundle bundle, String flag) {
        switch (flag) {
            case "API_SUMMARY":
                loadSummary(bundle.getString("PARAM_START_DATE"),
                        bundle.getString("PARAM_END_DATE"),
                        bundle.getInt("CARETAKER_TUTOR_ID"),
                        (HashSet<Integer>) bundle.getSerializable("SELECTED_BATCH_IDS"));
                break;

            case "API_TRANSACTIONS":
                loadTransactions(bundle.getString("PARAM_START_DATE"),
                        bundle.getString("PARAM_END_DATE"),
                        bundle.getInt("CARETAKER_TUTOR_ID"),
                        (HashSet<Integer>) bundle.getSerializable("SELECTED_BATCH_IDS"));
                break;

            case "API_REMINDER":
                sendReminder(bundle.getInt("PARAM_RECORD_ID"),
                        bundle.getInt("PARAM_INSTALLMENT_ID"),
                        bundle.getInt("CARETAKER_TUTOR_ID"));
                break;
        }
    }

    @Override
    public void sendReminder(int recordId, int installmentId, int caretakerTutorId) {
        getView().showLoading();

        // The Bundle keeps the original int, so a -1 tutor id survives a retry and is turned into
        // null again here.
        getCompositeDisposable().add(getUploadManager().sendFeeReminder(getUploadManager().getAccessToken(),
                recordId, installmentId, caretakerTutorId == -1 ? null : caretakerTutorId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(this::handleReminderResponse,
                        throwable -> handleReminderError(recordId, installmentId,caretakerTutorId, throwable)));
    }

    @Override
    public void loadBatches(int batchId) {
        getView().showLoading();
        // A batchId of -1 sends null; any other id is sent as its decimal string, for example 42
        // becomes "42".
        getCompositeDisposable().add(getUploadManager().getBatches(getUploadManager().getAccessToken(),
                batchId == -1 ? null : String.valueOf(batchId), null)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(this::handleBatchesResponse,
                        this::handleBatchesError));
    }

    private void handleReminderResponse(SendReminderModel sendReminderModel) {
        if (!isViewAttached()) {
            return;
        }
        getView().showMessage(ClassplusApplication.C.getString(R.string.reminder_sent_successfully));
        getView().hideLoading();
    }

    private void handleReminderError(int recordId, int installmentId, int caretakerTutorId,Throwable throwable) {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_RECORD_ID", recordId);
        bundle.putInt("PARAM_INSTALLMENT_ID", installmentId);
        bundle.putInt("CARETAKER_TUTOR_ID", caretakerTutorId);

        // The Bundle holds the raw ids, so a retry calls sendReminder with exactly the same
        // arguments.
        handleApiError((RetrofitException) throwable, bundle, "API_REMINDER");
    }

    private void handleBatchesError(Throwable throwable) {
        if (!isViewAttached()) {
            return;
        }
        // A failed batch load only hides the loader; it shows no message and offers no retry.
        getView().hideLoading();
    }

    private void handleBatchesResponse(TotalBatchesModel totalBatchesModel) {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        // The list is sorted in place by compareByName, and the view gets it only when every level
        // down to the list is present.
        if (totalBatchesModel != null && totalBatchesModel.getTotalBatches() != null && totalBatchesModel.getTotalBatches().getBatchesList() != null) {
            Collections.sort(totalBatchesModel.getTotalBatches().getBatchesList(), (batchList, otherBatch) -> compareByName(batchList, otherBatch));
            getView().showBatches(totalBatchesModel.getTotalBatches().getBatchesList());
        }
    }

    // The loader is hidden only after both the summary and the transactions requests have finished
    public final void hideLoaderWhenDone() {
        // Example: if the summary returns first, summaryLoading is false but transactionsLoading
        // is still true, so the loader stays until the transactions handler clears its flag.
        if (summaryLoading || transactionsLoading)
            return;

        getView().hideLoading();
    }

    private void handleSummaryError(String start, String end, int tutorId, HashSet<Integer> selectedBatchIds, Throwable throwable) {
        if (!isViewAttached()) {
            return;
        }
        // The flag is cleared before the loader check so a finished transactions request lets the
        // loader close.
        summaryLoading = false;
        hideLoaderWhenDone();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_START_DATE", start);
        bundle.putString("PARAM_END_DATE", end);
        bundle.putInt("CARETAKER_TUTOR_ID", tutorId);
        bundle.putSerializable("SELECTED_BATCH_IDS", selectedBatchIds);

        handleApiError((RetrofitException) throwable, bundle, "API_SUMMARY");
    }

    private void handleTransactionsError(String start, String end, int tutorId, HashSet<Integer> selectedBatchIds, Throwable throwable) {
        if (!isViewAttached()) {
            return;
        }

        // transactionOffset and hasMore are left as they were, so a retry asks again for the same
        // page.
        transactionsLoading = false;
        hideLoaderWhenDone();
        setProgressVisible(false);
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_START_DATE", start);
        bundle.putString("PARAM_END_DATE", end);
        bundle.putInt("CARETAKER_TUTOR_ID", tutorId);
        bundle.putSerializable("SELECTED_BATCH_IDS", selectedBatchIds);

        handleApiError((RetrofitException) throwable, bundle, "API_TRANSACTIONS");
    }

    private void handleSummaryResponse(UpcomingSummaryModel upcomingSummaryModel) {
        if (!isViewAttached()) {
            return;
        }

        // The view gets the summary before the flag is cleared and the loader may be hidden.
        getView().showSummary(upcomingSummaryModel);
        summaryLoading = false;
        hideLoaderWhenDone();
    }

    private void handleTransactionsResponse(FeeTransactionModel feeTransactionModel) {
        if (!isViewAttached()) {
            return;
        }

        // A full page of 20 means more transactions may follow
        if (feeTransactionModel.getTransactionList().size() < 20) {
            // An empty page or one of, say, 7 items ends paging and leaves the offset unchanged.
            setHasMore(false);
        } else {
            setHasMore(true);
            // From offset 0 a full page moves it to 20, so the next loadTransactions asks for
            // items starting at 20.
            transactionOffset = transactionOffset + 20;
        }
        transactionsLoading = false;
        hideLoaderWhenDone();
        setProgressVisible(false);
        // The flags and offset are updated first, so the view sees the new hasMore and
        // progressVisible values when it receives this page.
        getView().showTransactions(feeTransactionModel.getTransactionList());
    }
}
