package app.fees

import cj.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.base.BasePresenter
import co.jones.fkuzu.R
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import k7.UploadManager
import javax.inject.Inject

/** Loads a user's payments and acts on their instalments: reminders and paying one in full. */
class PaymentsPresenter<V : PaymentsView> @Inject constructor(
    uploadManager: UploadManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(uploadManager, schedulerProvider, compositeDisposable) {

    private var feeRecordCount = 0
    private var taxValue = 0.0
    private var profileUserType = -1

    fun fetchPayments(userId: Int, tabCategory: Int) {
        // The private call helper hides both loaders at the end.
        view?.showRefreshLoader()
        // The retry lambda sends the same request again with the same arguments.
        call(uploadManager.getPayments(uploadManager.accessToken, userId, tabCategory), { fetchPayments(userId, tabCategory) }) {
            val data = it.data.responseData
            // A missing response resets these to their defaults, so isStudent turns false and
            // hasFeeRecords turns false.
            feeRecordCount = data?.feeRecordCount ?: 0
            taxValue = data?.taxValue ?: 0.0
            profileUserType = data?.userType ?: -1
            val instalments = data?.instalmentData
            // The empty state covers both a missing instalment block and all three lists being
            // null or empty.
            if (instalments == null || listOf(instalments.dueInstalments, instalments.upcomingInstalments, instalments.paidInstalments).all { l -> l.isNullOrEmpty() }) {
                view?.showEmptyState()
            } else {
                view?.onPaymentsLoaded(data)
            }
        }
    }

    fun sendReminder(recordId: Int, instalmentId: Int, recordUserId: Int) {
        view?.showLoading()
        // A recordUserId of -1 is sent as null.
        call(uploadManager.sendFeeReminder(uploadManager.accessToken, recordId, instalmentId, recordUserId.takeIf { it != -1 }),
            { sendReminder(recordId, instalmentId, recordUserId) }) {
            view?.showMessage(ClassplusApplication.C.getString(R.string.reminder_sent_successfully))
        }
    }

    /** Asks for the instalment to be paid in full through EMI; a refusal is shown with a retry. */
    fun payFullInstalment(instalmentId: Int) {
        view?.showLoading()
        // Success has no step of its own; only the loaders are hidden.
        call(uploadManager.payFullInstalment(uploadManager.accessToken, instalmentId), { payFullInstalment(instalmentId) }) {}
    }

    /**
     * Whether the profile shown is a student's, as the last payments answer said: a student's fee
     * records are kept here (record, remind); other users' instalments are paid from here.
     */
    override fun isStudent(): Boolean = profileUserType == UploadManager.USER_TYPE_STUDENT

    /** The organisation's tax percent, as the last payments answer gave it. */
    fun getTaxValue(): Double = taxValue

    /** The user who keeps the fee records: the signed-in tutor's id, -1 for the others. */
    fun getRecordUserId(): Int = uploadManager.tutorId

    /** Whether the signed-in user is faculty, who may add fee records. */
    fun hasFacultyAccess(): Boolean = isTutor() || isCaretaker()

    fun hasFeeRecords(): Boolean = feeRecordCount > 0

    fun isFeeRecordListingEmpty(): Boolean = feeRecordCount == 0

    /** Every call ends with the loaders hidden. */
    private fun <T : Any> call(request: Observable<T>, again: () -> Unit, onSuccess: (T) -> Unit) = call(request, again, {
        view?.hideLoading()
        view?.hideRefreshLoader()
    }, onSuccess)
}
