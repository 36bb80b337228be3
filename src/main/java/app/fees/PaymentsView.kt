package app.fees

import co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.classplus.app.ui.base.MvpView

/** The payments tab: the user's instalments, or the empty state when there are none. */
interface PaymentsView : MvpView {
    /**
     * The presenter calls this only when at least one instalment list has entries.
     */
    fun onPaymentsLoaded(responseData: PaymentsResponseModel.Data.ResponseData?)
    fun showRefreshLoader()
    fun hideRefreshLoader()
    fun showEmptyState()
}
