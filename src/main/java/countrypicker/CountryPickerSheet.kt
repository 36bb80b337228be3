/*
 * Shows a bottom sheet for choosing a country, built by initViews: it inflates the layout, fills
 * the current-country label, wires the search field and sets up a vertical list driven by a
 * TransactionAdapter, and only then sets the content view. The sheet has no content until
 * initViews runs. Tapping a list row (reported back through onCountryClicked) or tapping the
 * current-country label dismisses the sheet and then passes the country to the
 * CountrySelectionListener. The companion handlers widen or shrink the search field and hide or
 * show the label and current-country row as search opens and closes.
 */
package countrypicker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.signups.CountryResponse
import co.jones.fkuzu.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.core.content.ContextCompat
import db.TransactionAdapter

class CountryPickerSheet(context: Context, var selectedCountry: CountryResponse, var countryList: ArrayList<CountryResponse>, private var selectionListener: CountrySelectionListener) : BottomSheetDialog(context), TransactionAdapter.CountryClickListener {

    interface CountrySelectionListener {
        fun onCountryPicked(country: CountryResponse)
    }

    /**
     * Adapter callback for a tapped row: the sheet is dismissed before the listener runs, so the
     * listener sees the sheet already closing.
     */
    override fun onCountryClicked(countryResponse: CountryResponse) {
        dismiss()
        selectionListener.onCountryPicked(countryResponse)
    }

    /**
     * Opening the search expands it and hides the label and current-country row, closing reverses
     * that, and tapping the label expands a collapsed search; query text goes to
     * CountrySearchQueryListener together with the adapter.
     */
    private fun setupSearch(searchView: SearchView, tvSearch: TextView, adapter: TransactionAdapter, llCurrentCountry: LinearLayout) {
        searchView.setOnSearchClickListener { view -> onSearchOpened(searchView, tvSearch, llCurrentCountry, view) }
        searchView.setOnCloseListener { onSearchClosed(searchView, tvSearch, llCurrentCountry) }
        tvSearch.setOnClickListener { view -> onSearchIconClicked(searchView, tvSearch, view) }
        searchView.setOnQueryTextListener(CountrySearchQueryListener(adapter))
    }

    fun initViews() {
        val view: View = layoutInflater.inflate(R.layout.layout_bottom_sheet_country_picker, null)
        val rvCountry = view.findViewById<RecyclerView>(R.id.rv_country)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val searchView = view.findViewById<SearchView>(R.id.search_view)
        val tvSearch = view.findViewById<TextView>(R.id.tv_search)
        val tvCountryName = view.findViewById<TextView>(R.id.tv_country_name)
        val llCountry = view.findViewById<LinearLayout>(R.id.ll_current_country)
        // The label gets text only when flag, name and ISO are all non-empty, otherwise it is set
        // to null and stays blank; e.g. flag "F", name "India", ISO "IN" gives "F   India (IN)"
        // with three spaces after the flag.
        val currentCountryText =
            if (selectedCountry.countryFlag.isNullOrEmpty() || selectedCountry.countryname.isNullOrEmpty() || selectedCountry.countryISO.isNullOrEmpty()) null
            else "${selectedCountry.countryFlag}   ${selectedCountry.countryname} (${selectedCountry.countryISO})"
        tvCountryName.text = currentCountryText
        val searchPlate = searchView.findViewById<View>(R.id.search_plate)
        // Paints the SearchView's internal query plate white.
        searchPlate.setBackgroundColor(ContextCompat.getColor(context, com.otpless.R.color.white))
        // Tapping the current country reports selectedCountry again, even though it has not
        // changed.
        tvCountryName.setOnClickListener {
            dismiss()
            selectionListener.onCountryPicked(selectedCountry)
        }
        // The same list object is passed for both list arguments.
        val countryAdapter = TransactionAdapter(context, countryList, countryList, this)
        setupSearch(searchView, tvSearch, countryAdapter, llCountry)
        rvCountry.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvCountry.adapter = countryAdapter
        setContentView(view)
        ivClose.setOnClickListener { dismiss() }
        // Stops the list from dispatching nested scroll events to the bottom sheet's behaviour.
        rvCountry.isNestedScrollingEnabled = false
    }

    companion object {

        /**
         * The cast requires the SearchView's parent to be a LinearLayout, otherwise it throws
         * ClassCastException.
         */
        private fun onSearchOpened(searchView: SearchView, tvSearch: TextView, llCurrentCountry: LinearLayout, view: View) {
            (searchView.layoutParams as LinearLayout.LayoutParams).width = ViewGroup.LayoutParams.MATCH_PARENT
            tvSearch.visibility = View.GONE
            llCurrentCountry.visibility = View.GONE
        }

        /**
         * Returning false lets SearchView run its default close handling, which clears the query
         * and collapses it to the icon.
         */
        private fun onSearchClosed(searchView: SearchView, tvSearch: TextView, llCurrentCountry: LinearLayout): Boolean {
            (searchView.layoutParams as LinearLayout.LayoutParams).width = ViewGroup.LayoutParams.WRAP_CONTENT
            tvSearch.visibility = View.VISIBLE
            llCurrentCountry.visibility = View.VISIBLE
            return false
        }

        /**
         * Acts only while the search is collapsed; setting isIconified to false expands it, and
         * SearchView then calls its search-click listener, so onSearchOpened also runs and widens
         * the field.
         */
        private fun onSearchIconClicked(searchView: SearchView, tvSearch: TextView, view: View) {
            if (searchView.isIconified) {
                tvSearch.visibility = View.GONE
                searchView.isIconified = false
            }
        }
    }
}
