/*
 * Gives every screen fragment shared helpers: the injected view model factory and the activity
 * component from the application. It also reads the profile metadata and tab from arguments, and
 * handles permission requests, toasts, retry dialogs and one reusable progress dialog. Subclasses
 * override the hooks onViewCreated(view), setUp, loadData and the two onPermissionResult
 * overloads. The base class calls onViewCreated(view) and the permission hooks itself. Many
 * helpers exist under several names that lead to the same code.
 */
package base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.ui.base.MvpView
import co.jones.fkuzu.R
import com.google.gson.Gson
import di.ActivityComponent
import utils.PermissionUseCase
import javax.inject.Inject

/**
 * The screens' common fragment: injection, the profile tab's arguments, permissions, messages and
 * the progress dialog.
 */
abstract class BaseFragment : Fragment(), MvpView {

    @Inject
    lateinit var vmFactory: ViewModelProvider.Factory

    /** Whether the user sees this fragment; a host that pages fragments sets it. */
    var userVisible = true
    var isDataLoaded = false
    var shouldAutoLoad = true

    /**
     * Built on first show and reused afterwards; hiding before any show does nothing.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Use cases waiting for an answer, keyed by request code. A new request with the same code
     * replaces the waiting one.
     */
    private val pendingPermissions = HashMap<Int, PermissionUseCase>()

    /**
     * The JvmName keeps this getter from clashing with the getActivityComponent function declared
     * below. The property is null when the fragment is detached or when the application is not a
     * ClassplusApplication.
     */
    @get:JvmName("activityComponentOrNull")
    val activityComponent: ActivityComponent?
        get() = (activity?.application as? ClassplusApplication)?.component

    /**
     * Throws a NullPointerException wherever the property is null.
     */
    fun activityComponent(): ActivityComponent = activityComponent!!
    fun getActivityComponent(): ActivityComponent = activityComponent()
    fun getComponent(): ActivityComponent = activityComponent()

    @get:JvmName("metaDataOrNull")
    val metaData: MetaData?
        get() = arguments?.getParcelable(metaDataKey)

    /**
     * The tab is stored as JSON and parsed with Gson on every read; a missing argument gives null.
     */
    @get:JvmName("tabOrNull")
    val tab: Tab?
        get() = arguments?.getString(tabKey)?.let { Gson().fromJson(it, Tab::class.java) }

    fun getMetaData(): MetaData? = metaData
    fun getTab(): Tab? = tab

    fun isLoggedIn(): Boolean = activityComponent().uploadManager().isLoggedIn

    fun baseActivity(): FragmentActivity = requireActivity()
    fun getBaseActivity(): FragmentActivity = requireActivity()

    /**
     * Calls the one-argument hook after the framework's own work, so subclasses need not call
     * super.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    /** The screen's own set-up once its view exists. */
    open fun onViewCreated(view: View) {}

    /** Sets up the views under [view]. */
    open fun setUp(view: View) {}

    fun setUpViews(view: ViewGroup) = setUp(view)

    /** Loads the screen's data; a tab calls it when it becomes visible. */
    open fun loadData() {}

    // Permissions

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    fun requestPermissions(requestCode: Int, vararg permissions: String) {
        @Suppress("DEPRECATION")
        requestPermissions(arrayOf(*permissions), requestCode)
    }

    fun requestAppPermissions(requestCode: Int, vararg permissions: String) = requestPermissions(requestCode, *permissions)
    fun askPermissions(requestCode: Int, vararg permissions: String) = requestPermissions(requestCode, *permissions)

    /**
     * Records the use case before asking, so the answer for its code is routed to
     * onPermissionResult(useCase) with isGranted filled in.
     */
    fun requestPermission(useCase: PermissionUseCase) {
        pendingPermissions[useCase.requestCode] = useCase
        requestPermissions(useCase.requestCode, *useCase.permissions)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result, as when the request is interrupted, counts as refused. One refusal
        // among several permissions refuses all: one granted and one denied gives false.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        // Removed so that each use case is answered once. Codes requested without a use case go to
        // the (requestCode, isGranted) overload.
        val useCase = pendingPermissions.remove(requestCode)
        if (useCase != null) {
            useCase.isGranted = granted
            onPermissionResult(useCase)
        } else {
            onPermissionResult(requestCode, granted)
        }
    }

    open fun onPermissionResult(requestCode: Int, isGranted: Boolean) {}
    open fun onPermissionResult(permissionUseCase: PermissionUseCase) {}

    // Messages

    fun showToast(message: String?) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    fun showToast(@StringRes message: Int) = showToast(getString(message))

    override fun showMessage(message: String) = showToast(message)
    fun showMessage(@StringRes message: Int) = showToast(getString(message))
    fun showMessage(message: String, isError: Boolean) = if (isError) showError(message) else showMessage(message)

    /**
     * A null message falls back to the generic try-again string.
     */
    fun showError(message: String?) = showToast(message ?: getString(R.string.error_occurred_try_again))
    fun showError(@StringRes message: Int) = showError(getString(message))
    fun showErrorMessage(@StringRes message: Int) = showError(message)

    /**
     * Retry runs the given action; cancel only closes the dialog.
     */
    override fun showRetry(message: String, retry: Runnable) {
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(R.string.retry) { _, _ -> retry.run() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    // Progress

    override fun showLoading() = setProgress(true)
    override fun hideLoading() = setProgress(false)

    /**
     * The user cannot cancel the dialog, so it stays until setProgress(false) or hideLoading is
     * called.
     */
    fun setProgress(isVisible: Boolean) {
        if (isVisible) {
            if (progressDialog == null) {
                progressDialog = AlertDialog.Builder(requireContext()).setMessage(R.string.loading).setCancelable(false).create()
            }
            progressDialog?.show()
        } else {
            progressDialog?.dismiss()
        }
    }

    fun hideKeyboard() {
        // Uses the activity's focused view, else this fragment's root view, and does nothing when
        // neither exists.
        val view = activity?.currentFocus ?: view ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object {
        /**
         * Argument keys read by metaData and tab; the functions below return the same values.
         */
        const val metaDataKey = "param_meta_data"
        const val tabKey = "param_tab"
        fun metaDataKey() = metaDataKey
        fun tabKey() = tabKey
    }
}

/** The progress dialog under its other name. */
fun BaseFragment.setProgressVisible(isVisible: Boolean) = setProgress(isVisible)
