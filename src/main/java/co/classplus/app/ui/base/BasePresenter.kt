package co.classplus.app.ui.base

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import cj.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.jones.fkuzu.R
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import k7.UploadManager

/** The presenters' common part: the data manager, schedulers, the attached view and API errors. */
open class BasePresenter<V : MvpView?>(
    val uploadManager: UploadManager,
    val schedulerProvider: SchedulerProvider,
    val compositeDisposable: CompositeDisposable
) {
    /**
     * Only attachView and detachView change this.
     */
    var view: V? = null
        private set

    fun getDataManager(): UploadManager = uploadManager

    open fun attachView(view: V?) {
        this.view = view
    }

    open fun detachView() {
        // clear(), unlike dispose(), cancels the pending calls but still accepts new ones, so the
        // presenter can be attached again.
        compositeDisposable.clear()
        view = null
    }

    val isViewAttached: Boolean
        get() = view != null

    /** Runs again the call that [flag] names, with the arguments kept in [bundle]. */
    open fun retry(bundle: Bundle?, flag: String?) {}

    /** Shows the error of a failed call and offers a retry that calls [retry] with the same bundle and flag. */
    fun handleApiError(exception: RetrofitException?, bundle: Bundle?, flag: String?) = showApiError(exception) { retry(bundle, flag) }

    private fun showApiError(error: Throwable?, again: () -> Unit) {
        // The generic text is used when there is no error or the error has no message.
        val message = error?.message ?: ClassplusApplication.C.getString(R.string.error_occurred_try_again)
        // With no view attached, nothing is shown.
        view?.showRetry(message, Runnable(again))
    }

    /**
     * Runs [request] on the io scheduler; back on the ui one, [done] runs and then [onAnswer] with
     * the answer, or the error is shown with a retry that runs [again].
     */
    protected fun <T : Any> call(request: Observable<T>, again: () -> Unit, done: () -> Unit, onAnswer: (T) -> Unit) {
        // done runs first on both paths, so the loading state ends before the answer or the error
        // is handled.
        compositeDisposable.add(request.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
            done()
            onAnswer(it)
        }, {
            done()
            showApiError(it, again)
        }))
    }

    /**
     * Each check compares the stored userType with one UploadManager constant.
     */
    fun isTutor() = uploadManager.userType == UploadManager.USER_TYPE_TUTOR
    open fun isStudent() = uploadManager.userType == UploadManager.USER_TYPE_STUDENT
    fun isParent() = uploadManager.userType == UploadManager.USER_TYPE_PARENT
    fun isCaretaker() = uploadManager.userType == UploadManager.USER_TYPE_CARETAKER

    /** The given permissions that the app does not hold yet. */
    fun getPermissions(vararg permissions: String): Array<String> = permissions.filter {
        // The check uses the application context, so it needs no attached view.
        ContextCompat.checkSelfPermission(ClassplusApplication.C, it) != PackageManager.PERMISSION_GRANTED
    }.toTypedArray()
}
