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
import co.jones.fkuzu.R
import com.google.gson.Gson
import contacts.ContactPickerActivity
import countrypicker.CountryPickerSheet
import homework2.AssignmentStudentActivity
import homework2.AssignmentStudentFragment.Companion.EXTRA_HOMEWORK_ID
import homework2.AssignmentStudentFragment.Companion.EXTRA_STUDENT_ID
import homework.HomeworkActivity

/** The app's start: one button for each screen; what a screen hands back is shown below them. */
class LauncherActivity : AppCompatActivity() {

    /** Each screen by the name that the start command and the buttons use. */
    val screens: LinkedHashMap<String, () -> Unit> = linkedMapOf(
        "countrypicker" to ::openCountryPicker,
        "contacts" to { open(ContactPickerActivity::class.java) },
        "batchprogress" to { open(BatchProgressActivity::class.java) },
        "homework-student" to { startActivity(Intent(this, AssignmentStudentActivity::class.java).putExtra(EXTRA_HOMEWORK_ID, 31).putExtra(EXTRA_STUDENT_ID, 201)) },
        "homework-create" to { startActivity(HomeworkActivity.intent(this, 11)) },
        "homework-edit" to { startActivity(HomeworkActivity.intent(this, 11, 31)) },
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
