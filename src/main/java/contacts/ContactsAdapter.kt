/*
 * Shows the current rows of the contact list as check boxes. Checking a box writes into
 * selectedContacts, and each row reads that map back when it is bound, so the selection survives
 * recycling and filtering. The filter always searches the full list and swaps its matches in as
 * the rows.
 */
package contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.contact.ContactModel
import co.jones.fkuzu.R

/**
 * The device's contacts with a check box each; [selectedContacts] holds the checked ones by
 * number. In single-select mode checking one unchecks the others. The filter narrows the rows by
 * name or number.
 */
class ContactsAdapter(
    private val context: Context?,
    private var contacts: ArrayList<ContactModel>,
    private val isSingleSelect: Boolean
) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>(), Filterable {

    /**
     * Keyed by mobile number, with a missing number counting as "". Two contacts with the same
     * number share one entry, so checking one shows both as checked.
     */
    val selectedContacts = HashMap<String, ContactModel>()
    private var rows: List<ContactModel> = contacts

    class ContactViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    fun updateContacts(contacts: ArrayList<ContactModel>) {
        this.contacts = contacts
        rows = contacts
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = rows[position]
        val mobile = contact.mobile.orEmpty()
        // The old listener is removed first, so setting isChecked on a recycled holder does not
        // change the selection.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = "${contact.name}\n$mobile"
        holder.checkBox.isChecked = selectedContacts.containsKey(mobile)
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (isSingleSelect) selectedContacts.clear()
                selectedContacts[mobile] = contact
            } else {
                selectedContacts.remove(mobile)
            }
            // Other visible boxes still show their old state after the clear, so a posted full
            // refresh rebinds them unchecked.
            if (isSingleSelect) holder.checkBox.post { notifyDataSetChanged() }
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val query = constraint?.toString().orEmpty()
            // Names match without regard to case, while numbers must match as typed. An empty or
            // null query keeps every contact.
            val matches = contacts.filter {
                it.name.orEmpty().contains(query, ignoreCase = true) || it.mobile.orEmpty().contains(query)
            }
            return FilterResults().apply { values = matches; count = matches.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            rows = results.values as List<ContactModel>
            notifyDataSetChanged()
        }
    }
}
