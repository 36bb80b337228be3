package co.classplus.app.ui.base

/** What every presenter may ask of its screen. */
interface MvpView {
    fun showLoading()
    fun hideLoading()
    /**
     * This is for plain messages. Failed calls with a retry go through showRetry.
     */
    fun showMessage(message: String)

    /** Shows a failed call's [message] and offers to run it again through [retry]. */
    fun showRetry(message: String, retry: Runnable)
}
