package launcher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import batchprogress.BatchProgressActivity
import co.classplus.app.data.model.signups.CountryResponse
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.jones.fkuzu.R
import com.google.gson.Gson
import contacts.ContactPickerActivity
import countrypicker.CountryPickerSheet
import userprofile.ProfileActivity

/** The app's start: one button for each screen; what a screen hands back is shown below them. */
class LauncherActivity : AppCompatActivity() {

    /** Each screen by the name that the start command and the buttons use. */
    val screens: LinkedHashMap<String, () -> Unit> = linkedMapOf(
        "countrypicker" to ::openCountryPicker,
        "contacts" to { open(ContactPickerActivity::class.java) },
        "batchprogress" to { open(BatchProgressActivity::class.java) },
        "payments" to { startActivity(ProfileActivity.createIntent(this, MetaData(201, "Ravi Kumar"), Tab(ProfileActivity.TAB_PAYMENTS))) },
    )

    lateinit var result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        screens.forEach { (name, open) ->
            list.addView(Button(this).apply { text = name; setOnClickListener { open() } })
        }
        result = TextView(this).apply { setPadding(24, 24, 24, 24) }
        list.addView(result)
        setContentView(ScrollView(this).apply { addView(list) })
    }

    fun open(screen: String) = screens.getValue(screen).invoke()

    private fun open(screen: Class<out Activity>) = startActivity(Intent(this, screen))

    fun showResult(text: CharSequence) {
        result.text = text
    }

    private fun openCountryPicker() {
        val countries = resources.openRawResource(R.raw.countries).reader().use {
            ArrayList(Gson().fromJson(it, Array<CountryResponse>::class.java).toList())
        }
        CountryPickerSheet(this, countries[0], countries, object : CountryPickerSheet.CountrySelectionListener {
            override fun onCountryPicked(country: CountryResponse) {
                showResult("${country.countryFlag} ${country.countryname} (${country.countryISO}) ${country.countryCode}")
            }
        }).apply { initViews(); show() }
    }
}
