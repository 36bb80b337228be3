/*
 * Presents one student's submission for a homework assignment: it loads the detail, changes its
 * status and sends the student a reminder, each as a network call run on the io scheduler whose
 * result is handled on the ui scheduler. Every request shows the view's loader first, and each
 * result or error handler hides it again. Error handlers pack the homework and student ids into a
 * Bundle with a flag string, and retry reads that flag to replay the matching call. Every handler
 * returns at once when no view is attached. Small helpers derive a file name, extension and
 * blurred thumbnail path from a URL.
 */
package homework2;

import android.os.Bundle;

import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.homework.AssignmentStudentDetailModel;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.classplus.app.ui.base.BasePresenter;
import co.jones.fkuzu.R;

import cj.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;
import hs.StatusType;
import k7.UploadManager;

import javax.inject.Inject;

import utils.TagUtils;

/**
 * Extends BasePresenter, which supplies the view, the UploadManager, the schedulers, the shared
 * CompositeDisposable and handleApiError.
 */
public class AssignmentStudentPresenter<V extends AssignmentStudentView> extends BasePresenter<V> implements Retryable<V> {

    /**
     * Only read and written through getMediaUrl and setMediaUrl; no request here uses it.
     */
    public String mediaUrl;
    /**
     * Holds the last status given to updateStatus, so a status retry resends that same value;
     * before any updateStatus call it is null.
     */
    public StatusType statusType;

    @Inject
    public AssignmentStudentPresenter(UploadManager uploadManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(uploadManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public String getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public int getCount() {
        // Answers straight from the UploadManager; the presenter keeps no count of its own.
        return getUploadManager().getCount();
    }

    @Override
    public void loadDetail(int homeworkID, int stID) {
        getView().showLoading();
        getCompositeDisposable().add(getUploadManager().getAssignmentStudentDetail(getUploadManager().getAccessToken(), homeworkID, stID)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui()).subscribe(this::handleDetailResponse,
                        throwable -> handleDetailError(homeworkID, stID, throwable)));
    }

    @Override
    public void retry(Bundle bundle, String flag) {
        switch (flag) {
            case "API_STU_DETAIL":
                loadDetail(bundle.getInt("PARAM_HW_ID"), bundle.getInt("PARAM_ST_ID"));
                break;
            case "API_STU_REMIND":
                remindStudent(bundle.getInt("PARAM_HW_ID"), bundle.getInt("PARAM_ST_ID"));
                break;
            case "API_STU_STATUS":
                updateStatus(bundle.getInt("PARAM_HW_ID"), bundle.getInt("PARAM_ST_ID"), statusType);
                break;
        }
    }

    @Override
    public void updateStatus(int homeworkID, int stID, StatusType statusType) {
        getView().showLoading();
        // Saved before the request so that a later retry with "API_STU_STATUS" can pass it again.
        this.statusType = statusType;
        getCompositeDisposable().add(getUploadManager().updateAssignmentStatus(getUploadManager().getAccessToken(),
                homeworkID, stID, statusType)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui()).subscribe(this::handleStatusResponse,
                        throwable -> handleStatusError(homeworkID, stID, throwable)));
    }

    @Override
    public void remindStudent(int homeworkID, int stID) {
        getView().showLoading();
        getCompositeDisposable().add(getUploadManager().sendStudentReminder(getUploadManager().getAccessToken(), homeworkID, stID)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui()).subscribe(this::handleRemindResponse,
                        throwable -> handleRemindError(homeworkID, stID, throwable)));
    }


    @Override
    public String getFileName(String url) {
        // Takes everything after the last "/": "a/b/c.pdf" gives "c.pdf", and a string with no "/"
        // comes back whole because lastIndexOf returns -1 and the start becomes 0.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    public String getFileExtension(String responseUrl) {
       // Keeps the dot: "c.pdf" gives ".pdf". With no "." after the last "/" it gives "".
       int dot = responseUrl.lastIndexOf(".");
       return dot > responseUrl.lastIndexOf("/") ? responseUrl.substring(dot) : "";
    }

    @Override
    public String getThumbnailUrl(String imagePath) {
        // Inserts a blurred 300x300 transformation right after the "upload/" path segment
        //noinspection UnnecessaryLocalVariable
        String transformation = "w_300,h_300,e_blur:500";
        // For "a/upload/b.jpg" the index is 2, and adding the length 7 of "upload/" gives 9, the
        // position of "b".
        int imageFileIndex = imagePath.indexOf("upload/");
        return TagUtils.insertTransformation(imagePath, transformation + "/", imageFileIndex + "upload/".length());
    }

    private void handleStatusError(int homeworkID, int stID, Throwable throwable) {
        if (!isViewAttached()) {
            return;
        }

        getView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_HW_ID", homeworkID);
        bundle.putInt("PARAM_ST_ID", stID);
        // Errors that are not RetrofitException only hide the loader and offer no retry.
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "API_STU_STATUS");
        }
    }

    private void handleStatusResponse(BaseResponseModel baseResponseModel) {
        if (!isViewAttached()) {
            return;
        }

        getView().hideLoading();
        // The response body is not read; any success just tells the view the status changed.
        getView().showStatusUpdated();
    }

    private void handleRemindError(int homeworkID, int stID, Throwable throwable) {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();

        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_HW_ID", homeworkID);
        bundle.putInt("PARAM_ST_ID", stID);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "API_STU_REMIND");
        }
    }

    private void handleRemindResponse(BaseResponseModel baseResponseModel) {
        if (!isViewAttached()) {
            return;
        }

        getView().hideLoading();
        // A message from the server is shown if present; otherwise a fixed success string resource
        // is used.
        if (baseResponseModel.getMessage() != null) {
            getView().showMessage(baseResponseModel.getMessage());
        } else {
            getView().showMessage(R.string.success_remonder_sent_successfully);
        }
    }

    private void handleDetailError(int homeworkID, int stID, Throwable throwable) {
        if (!isViewAttached()) {
            return;
        }

        getView().hideLoading();
        // Unlike the other error handlers, this one always shows an error message and the retry
        // view, whatever the kind of throwable.
        getView().showMessage(R.string.error_loading);
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_HW_ID", homeworkID);
        bundle.putInt("PARAM_ST_ID", stID);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "API_STU_DETAIL");
        }
        getView().showRetryView();
    }

    private void handleDetailResponse(AssignmentStudentDetailModel assignmentStudentDetailModel) {
        if (!isViewAttached()) {
            return;
        }

        // The loader is hidden in both branches, but the view gets the detail only when the data
        // is not null.
        if (assignmentStudentDetailModel.getData() != null) {
            getView().hideLoading();
            getView().showAssignmentDetail(assignmentStudentDetailModel.getData());
        } else {
            getView().hideLoading();
        }
    }

}
