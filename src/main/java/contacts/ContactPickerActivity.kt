/*
 * Puts a ContactPickerFragment into fragment_container, in single-select mode when the launching
 * intent sets EXTRA_SINGLE_SELECT. Each selection the fragment reports is listed in tv_result, one
 * "name: mobile" line per contact.
 */
package contacts

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.data.model.contact.ContactModel
import co.jones.fkuzu.R

/** Hosts the contact picker and shows the contacts it hands back. */
class ContactPickerActivity : AppCompatActivity(), ContactPickerFragment.ContactSelectionListener {
    lateinit var result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        result = findViewById(R.id.tv_result)
        // After recreation the fragment manager restores the picker itself, so it is added only on
        // a first start. Replacing it again would drop the restored picker and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ContactPickerFragment.newInstance(intent.getBooleanExtra(EXTRA_SINGLE_SELECT, false)))
                .commitNow()
        }
    }

    override fun onContactsSelected(selectedContacts: ArrayList<ContactModel>) {
        result.text = selectedContacts.joinToString("\n") { "${it.name}: ${it.mobile}" }
    }

    companion object {
        const val EXTRA_SINGLE_SELECT = "extra_single_select"
    }
}
