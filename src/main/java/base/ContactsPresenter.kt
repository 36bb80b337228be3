package base

import cj.SchedulerProvider
import co.classplus.app.ui.base.BasePresenter
import io.reactivex.disposables.CompositeDisposable
import k7.UploadManager
import javax.inject.Inject

/** The contact picker's presenter: its permissions and the organisation's settings for numbers. */
class ContactsPresenter<V : ContactsView?> @Inject constructor(
    uploadManager: UploadManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(uploadManager, schedulerProvider, compositeDisposable)
