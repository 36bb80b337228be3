package countrypicker

import androidx.appcompat.widget.SearchView
import db.TransactionAdapter

/** Filters the country rows as the query changes; an empty query shows every row again. */
class CountrySearchQueryListener(private val adapter: TransactionAdapter) : SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting filters the same way as typing. Returning true marks the event as handled.
        adapter.filter.filter(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // A null query is turned into an empty one by the adapter, which shows every country.
        adapter.filter.filter(newText)
        return true
    }
}
