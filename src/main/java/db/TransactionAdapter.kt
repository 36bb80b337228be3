/*
 * Shows rows of a country list and hands the tapped country to the listener. The filter searches
 * the full countries list on a background thread and replaces the rows with its matches, so both
 * narrowing and widening the query work.
 */
package db

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.signups.CountryResponse
import co.jones.fkuzu.R

/** The country list: rows of [filtered], narrowed from [countries] by name, ISO or dialling code. */
class TransactionAdapter(
    private val context: Context,
    private val countries: List<CountryResponse>,
    filtered: List<CountryResponse>,
    private val listener: CountryClickListener
) : RecyclerView.Adapter<TransactionAdapter.CountryViewHolder>(), Filterable {

    interface CountryClickListener {
        fun onCountryClicked(countryResponse: CountryResponse)
    }

    /**
     * Copied, so later changes to the passed-in filtered list do not reach the rows.
     */
    private var rows: List<CountryResponse> = ArrayList(filtered)

    class CountryViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder =
        CountryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_country, parent, false) as TextView)

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = rows[position]
        holder.textView.text = "${country.countryFlag}   ${country.countryname} (${country.countryCode})"
        // The click listener is set on each bind, so a recycled view reports the country it
        // currently shows.
        holder.textView.setOnClickListener { listener.onCountryClicked(country) }
    }

    override fun getItemCount(): Int = rows.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Surrounding spaces are dropped, and a blank or null query restores all countries.
            val query = constraint?.toString()?.trim().orEmpty()
            val matches = if (query.isEmpty()) countries else countries.filter {
                // A country matches when its name, ISO or code contains the query, ignoring case,
                // and null fields never match. For example, " ind " becomes "ind" and matches a
                // name such as India.
                listOf(it.countryname, it.countryISO, it.countryCode).any { field -> field?.contains(query, ignoreCase = true) == true }
            }
            return FilterResults().apply { values = ArrayList(matches); count = matches.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            rows = results.values as List<CountryResponse>
            notifyDataSetChanged()
        }
    }
}
