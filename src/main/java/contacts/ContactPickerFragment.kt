/*
 * Shows the device's phone numbers as a searchable, selectable list and passes the chosen ones,
 * after number validation, to the host activity. onCreateView inflates the binding and injects the
 * presenter. onViewCreated builds the list and then either starts loader 1 or asks for
 * READ_CONTACTS, and onPermissionResult starts the same loader once access is granted.
 * onLoadFinished turns the cursor into one ContactModel per distinct number and pushes the list
 * into the adapter. The host must implement ContactSelectionListener, and the view accessors only
 * work between onCreateView and onDestroy, while binding is set.
 */
package contacts

import android.Manifest
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import base.ContactsPresenter
import base.ContactsView
import co.classplus.app.data.model.contact.ContactModel
import co.jones.fkuzu.R
import databinding.FragmentContactPickerBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.ViewUtils
import utils.Logger2
import utils.NumberUtils

class ContactPickerFragment : BaseFragment(), LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set in onCreateView and cleared in onDestroy; every view access goes through getBinding,
     * which fails while this is null.
     */
    private var binding: FragmentContactPickerBinding? = null
    /**
     * Always the host activity, because onAttach rejects any other host; cleared in onDestroy.
     */
    var listener: ContactSelectionListener? = null

    @Inject
    lateinit var presenter: ContactsPresenter<ContactsView?>

    /**
     * The Phone data table has one row per phone number, so a contact with two numbers gives two
     * rows.
     */
    private val contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI

    lateinit var adapter: ContactsAdapter

    /**
     * Sorting on upper(display_name) ignores case, so "alice" comes before "Bob".
     */
    private val sortOrder = "upper(display_name) ASC"

    /**
     * Each load replaces this whole list, and refreshContacts hands it to the adapter.
     */
    var contacts = ArrayList<ContactModel>()
    /**
     * Keys are the number strings exactly as stored, so "98765 43210" and "9876543210" count as
     * different numbers.
     */
    private var contactsMap = HashMap<String, ContactModel>()


    @Inject
    lateinit var numberUtils: NumberUtils

    fun setSubmitButtonVisible(isVisible: Boolean) {
        getBinding().submitButton.visibility = ViewUtils.toVisibility(isVisible)
    }

    fun setProgressLayoutVisible(isVisible: Boolean) {
        getBinding().progressLayout.root.visibility = ViewUtils.toVisibility(isVisible)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        // The loader owns the cursor and closes it once a newer one is delivered, so it is read here
        // at once, on the main thread, before this returns.
        lifecycleScope.launch {
            val loadedContacts = ArrayList<ContactModel>()
            // Rewinding to before the first row makes the loop read every row, even when the
            // loader hands back a cursor that was already read.
            cursor.moveToPosition(-1)
            contactsMap.clear()
            while (cursor.moveToNext()) {
                val name = cursor.getString(
                    cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                )
                val mobile = cursor.getString(
                    cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
                )
                // the same number can appear under several raw contacts; keep it once
                if (mobile == null || contactsMap.containsKey(mobile)) continue
                val contact = ContactModel()
                contact.name = name
                contact.mobile = mobile
                // contactsMap is cleared for each load; the first name met for a number wins, and
                // with the display-name sort that is the alphabetically first one.
                contactsMap[mobile] = contact
                loadedContacts.add(contact)
            }
            contacts = loadedContacts
            // View updates must run on the main thread, so the refresh and button changes happen
            // in this block.
            withContext(Dispatchers.Main) {
                refreshContacts()
                setProgressLayoutVisible(false)
                setSubmitButtonVisible(true)
            }
        }
    }


    /**
     * Nothing needs releasing here: the list holds its own ContactModel objects and keeps no
     * reference to the cursor.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    /**
     * A null projection and a null selection return every column of every phone row; the id is
     * ignored, so any id gets this same query.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): CursorLoader {
        return CursorLoader(getBaseActivity(), contactUri, null, null, null, sortOrder)
    }

    override fun onViewCreated(view: View) {
        // Falls back to multi-select when the fragment was created without arguments, for example
        // not through newInstance.
        val isSingleSelect = arguments?.getBoolean(PARAM_IS_SINGLE_SELECT, false) ?: false
        setupClickListeners()

        getBinding().recyclerView.setHasFixedSize(true)
        getBinding().recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter starts empty and gets its data only through refreshContacts.
        adapter = ContactsAdapter(activity, ArrayList(), isSingleSelect)
        getBinding().recyclerView.adapter = adapter

        if (hasPermission(Manifest.permission.READ_CONTACTS)) {
            setProgressLayoutVisible(true)
            setSubmitButtonVisible(false)
            // Like the permission branch below, this uses the fragment's own LoaderManager with id 1,
            // so the loader ends with the fragment.
            LoaderManager.getInstance(this).initLoader(1, null, this)
        } else {
            val permissions = presenter.getPermissions(Manifest.permission.READ_CONTACTS)
            askPermissions(1, *permissions)
        }
        // Search is wired up in both branches, so it works even before any contacts are loaded.
        setupSearch()
    }

    fun openSearch() {
        if (getBinding().searchLayout.searchView.isIconified) {
            getBinding().searchLayout.titleView.visibility = View.GONE
            getBinding().searchLayout.searchView.isIconified = false
        }
    }

    /**
     * An empty list swaps the recycler view for emptyView, which is what the user sees after
     * permission is denied.
     */
    fun refreshContacts() {
        adapter.updateContacts(contacts)
        if (contacts.size > 0) {
            getBinding().recyclerView.visibility = View.VISIBLE
            getBinding().emptyView.visibility = View.GONE
        } else {
            getBinding().recyclerView.visibility = View.GONE
            getBinding().emptyView.visibility = View.VISIBLE
        }
    }

    fun setupClickListeners() {
        getBinding().submitButton.setOnClickListener { submitSelectedContacts() }
        getBinding().searchLayout.root.setOnClickListener {
            openSearch()
        }
    }

    /**
     * Example: three contacts are selected and one fails validation. errorMsg gets "1. name :
     * number", the cant_be_added text formatted with 1 and 3 is put in front, a dialog shows it,
     * and the listener receives the other two.
     */
    fun submitSelectedContacts() {
        if (adapter.selectedContacts.isEmpty()) {
            showToast(getString(R.string.select_contacts_first))
        } else if (adapter.selectedContacts.isNotEmpty()) {
            setProgressLayoutVisible(true)
            var skippedContactsCount = 0
            val errorMsg = StringBuilder()
            // The country code and ISO used for validation come from the organisation settings, so
            // without them no number is checked.
            if (presenter.getDataManager().getOrgSettings() != null && presenter.getDataManager().getOrgSettings()?.data != null) {
                val modifiedContacts = ArrayList<ContactModel>()
                for (contact in adapter.selectedContacts.values) {
                    // The copy gets the normalised number, so the adapter's selected contact keeps
                    // its number as read from the cursor.
                    val contactModel = ContactModel(contact)
                    // The pair's first value says whether the number is valid, and its second
                    // value is the number that replaces it.
                    val validatedNumber = numberUtils.validateMobile(
                        contact.mobile.orEmpty(), presenter.getDataManager().getOrgSettings()?.data?.countryCode,
                        presenter.getDataManager().getOrgSettings()?.data?.countryISO
                    )
                    if (validatedNumber.first) {
                        contactModel.mobile = validatedNumber.second
                        modifiedContacts.add(contactModel)
                    } else {
                        skippedContactsCount++
                        errorMsg.append("$skippedContactsCount. ")
                        errorMsg.append(contact.name)
                        errorMsg.append(" : ")
                        errorMsg.append(contact.mobile)
                        errorMsg.append("\n")
                    }
                }
                setProgressLayoutVisible(false)
                if (errorMsg.isNotEmpty()) {
                    errorMsg.insert(
                        0, String.format(
                            getString(R.string.cant_be_added),
                            skippedContactsCount,
                            adapter.selectedContacts.values.size
                        )
                    )
                    Logger2.showDialog(requireContext(), errorMsg.toString())
                }

                // When every number fails, only the dialog is shown and the listener is not
                // called.
                if (listener != null && !modifiedContacts.isEmpty()) {
                    listener?.onContactsSelected(modifiedContacts)
                }
            } else {
                showError(getString(R.string.error_occurred_try_again))
            }
        }
    }

    /**
     * Runs from onCreateView, so the presenter is injected and attached before onViewCreated uses
     * it to ask for permissions.
     */
    fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.attachView(this)
    }

    fun setupSearch() {
        getBinding().searchLayout.searchView.setBackgroundColor(ContextCompat.getColor(requireContext(), com.otpless.R.color.white))
        getBinding().searchLayout.searchView.setOnSearchClickListener {
            getBinding().searchLayout.titleView.visibility = View.GONE
        }
        getBinding().searchLayout.searchView.setOnCloseListener {
            getBinding().searchLayout.titleView.visibility = View.VISIBLE
            // Returning false lets SearchView carry out its normal collapse as well.
            false
        }
        getBinding().searchLayout.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // An empty query clears the filter, so the adapter shows the full list again.
                if (newText.length == 0) {
                    adapter.filter.filter("")
                } else {
                    adapter.filter.filter(newText)
                }
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })
    }

    /**
     * Rejecting any host that is not a ContactSelectionListener here means a wrong host fails at
     * attach time, not later when contacts are submitted.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is ContactSelectionListener) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        listener = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentContactPickerBinding.inflate(inflater, container, false)
        injectDependencies()
        return getBinding().root
    }

    override fun onDestroy() {
        presenter.detachView()
        listener = null
        binding = null
        super.onDestroy()
    }

    /**
     * Clearing the query fires the text listener with "", which resets the filter, and collapsing
     * the SearchView brings the title back, so the next visit starts on the full list.
     */
    override fun onPause() {
        super.onPause()
        resetSearch()
    }

    fun resetSearch() {
        getBinding().searchLayout.searchView.setQuery("", false)
        getBinding().searchLayout.searchView.clearFocus()
        getBinding().searchLayout.searchView.isIconified = true
    }

    /**
     * The request code is not checked: any granted result starts loader 1 and any denial shows the
     * empty state.
     */
    override fun onPermissionResult(request: Int, isGranted: Boolean) {
        if (isGranted) {
            setProgressLayoutVisible(true)
            setSubmitButtonVisible(false)
            LoaderManager.getInstance(this).initLoader(1, null, this)
        } else {
            showMessage(getString(R.string.permission_required_for_fetching_contact_list), true)
            setProgressLayoutVisible(false)
            setSubmitButtonVisible(false)
            // contacts holds nothing unless an earlier load filled it, so this normally shows
            // emptyView.
            refreshContacts()
        }
    }



    companion object {
        private const val PARAM_IS_SINGLE_SELECT = "param_is_single_select"
        /**
         * Only the single-select flag goes in as an argument; onViewCreated reads it back when it
         * builds the adapter.
         */
        fun newInstance(isSingleSelect: Boolean): ContactPickerFragment {
            val fragment = ContactPickerFragment()
            val bundle = Bundle()
            bundle.putBoolean(PARAM_IS_SINGLE_SELECT, isSingleSelect)
            fragment.arguments = bundle
            return fragment
        }
    }

    interface ContactSelectionListener {
        /**
         * Receives copies of the selected contacts whose numbers have already been validated; it
         * is called only when at least one number passes.
         */
        fun onContactsSelected(selectedContacts: ArrayList<ContactModel>)
    }

    /**
     * The !! makes any view access before onCreateView or after onDestroy throw at once instead of
     * acting on a stale view.
     */
    fun getBinding(): FragmentContactPickerBinding {
        return binding!!
    }
}
