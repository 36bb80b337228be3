/*
 * Builds a debug start screen that lists one button per entry in screens, in insertion order, each
 * running its lambda to open a screen with fixed ids. open(String) runs the same lambdas by name.
 * whenResumed lets a lambda tap a view in the screen it just opened. The signed-in user's type,
 * read through UploadManager, decides which ids the payments and fees screens get. Output from a
 * screen, such as the country picker's choice, is written to the result TextView below the
 * buttons.
 */
package launcher

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import batchprogress.BatchProgressActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.signups.CountryResponse
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.SubTabFilter
import co.classplus.app.data.model.studentprofile.Tab
import co.jones.fkuzu.R
import com.google.gson.Gson
import contacts.ContactPickerActivity
import countrypicker.CountryPickerSheet
import coursedialog.MessageDialogFragment
import fees.paid.PaidFeesActivity
import homework.HomeworkActivity
import homework2.AssignmentStudentActivity
import homework2.AssignmentStudentFragment.Companion.EXTRA_HOMEWORK_ID
import homework2.AssignmentStudentFragment.Companion.EXTRA_STUDENT_ID
import k7.UploadManager
import livesession.LiveSessionActivity
import livesession.LiveSessionViewModel
import payments.FeeTransactionsActivity
import profile.assignments.AssignmentPresenter
import userprofile.ProfileActivity

/** The app's start: one button for each screen; what a screen hands back is shown below them. */
class LauncherActivity : AppCompatActivity() {

    /** Each screen by the name that the start command and the buttons use. */
    val screens: LinkedHashMap<String, () -> Unit> = linkedMapOf(
        "countrypicker" to ::openCountryPicker,
        "contacts" to { open(ContactPickerActivity::class.java) },
        "contact" to { startActivity(Intent(this, ContactPickerActivity::class.java).putExtra(ContactPickerActivity.EXTRA_SINGLE_SELECT, true)) },
        "batchprogress" to { open(BatchProgressActivity::class.java) },
        "assignments" to { openAssignments() },
        "assignments-filter" to { openAssignments(); whenResumed { it.findViewById<RecyclerView>(R.id.assignments_recycler).getChildAt(0).performClick() } },
        "assignments-submitted" to { openAssignments(AssignmentPresenter.LIST_SUBMITTED) },
        "homework-student" to { startActivity(Intent(this, AssignmentStudentActivity::class.java).putExtra(EXTRA_HOMEWORK_ID, 31).putExtra(EXTRA_STUDENT_ID, 201)) },
        "homework-create" to { startActivity(HomeworkActivity.intent(this, 11)) },
        "homework-edit" to { startActivity(HomeworkActivity.intent(this, 11, 31)) },
        "payments" to { startActivity(ProfileActivity.createIntent(this, if (userType == UploadManager.USER_TYPE_PARENT) MetaData(uploadManager.userId) else MetaData(201, "Ravi Kumar"), Tab(ProfileActivity.TAB_PAYMENTS))) },
        "live-people" to { openLive(LiveSessionViewModel.PEOPLE) },
        "live-settings" to { openLive(LiveSessionViewModel.SETTINGS) },
        "live-polls" to { openLive(LiveSessionViewModel.POLLS) },
        "live-course" to { openLive(LiveSessionViewModel.COURSE) },
        "live-popup" to { openLive(null, popup = true) },
        "live-popup-over" to { openLive(null, sessionId = 2, popup = true) },
        "message-dialog" to { MessageDialogFragment.newInstance(getString(R.string.message_dialog_example), getString(R.string.message_dialog_example_detail)).let { it.show(supportFragmentManager, it.TAG) } },
        "paid-fees" to { openPaidFees() },
        "paid-fees-filter" to { openPaidFees(); whenResumed { it.findViewById<View>(R.id.tv_filter).performClick() } },
        "upcoming-fees" to { openUpcomingFees() },
    )

    /**
     * Set in onCreate, so calling showResult earlier throws UninitializedPropertyAccessException.
     */
    lateinit var result: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Vertical, so the buttons stack in the order the LinkedHashMap keeps.
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Each button's label is the screen's key, the same name open(String) accepts.
        screens.forEach { (name, open) ->
            list.addView(Button(this).apply { text = name; setOnClickListener { open() } })
        }
        // The padding values are raw pixels, not dp.
        result = TextView(this).apply { setPadding(24, 24, 24, 24) }
        // Added last, so the result appears below every button.
        list.addView(result)
        // A ScrollView holds a single child, so the whole list goes in as one view and can scroll
        // past the screen's height.
        setContentView(ScrollView(this).apply { addView(list) })
    }

    /**
     * getValue throws NoSuchElementException for a name that is not a key in screens.
     */
    fun open(screen: String) = screens.getValue(screen).invoke()

    /**
     * Private overload for screens that need no extras.
     */
    private fun open(screen: Class<out Activity>) = startActivity(Intent(this, screen))

    /** The seeded live session [sessionId] with its [panel] open, or its purchase [popup]. */
    private fun openLive(panel: String?, sessionId: Int = 1, popup: Boolean = false) = startActivity(
        Intent(this, LiveSessionActivity::class.java).putExtra(LiveSessionActivity.EXTRA_SESSION_ID, sessionId)
            .putExtra(LiveSessionActivity.EXTRA_PANEL, panel).putExtra(LiveSessionActivity.EXTRA_POPUP, popup)
    )

    /**
     * Accepts any CharSequence, so styled text keeps its spans.
     */
    fun showResult(text: CharSequence) {
        result.text = text
    }

    /** The seeded student's assignments tab, with every filter the tab offers. */
    private fun openAssignments(category: Int = AssignmentPresenter.LIST_ALL) {
        // Builds one SubTabFilter per key, collected into an ArrayList for the Tab.
        val filters = listOf("dateRange", "testType", "batchIdColl", "courses").mapTo(ArrayList()) { SubTabFilter(it) }
        // Always opens student 201's profile, whatever the signed-in user is.
        startActivity(ProfileActivity.createIntent(this, MetaData(201, "Ravi Kumar"), Tab(category, filters)))
    }

    /**
     * A getter, so the component is asked for UploadManager on every access rather than holding it
     * in a field.
     */
    private val uploadManager get() = (application as ClassplusApplication).component.uploadManager()
    /**
     * Returns -1 when no user type is stored.
     */
    private val userType get() = uploadManager.userType

    /** The signed-in user's paid fees: a student's or parent's own, else the tutor's. */
    private fun openPaidFees() {
        // Passes true only for a student or parent; tutor, caretaker and an unset type (-1) all
        // pass false.
        startActivity(PaidFeesActivity.intent(this, userType == UploadManager.USER_TYPE_STUDENT || userType == UploadManager.USER_TYPE_PARENT))
    }

    /** The upcoming fee instalments; a caretaker acts for the seeded tutor. */
    private fun openUpcomingFees() =
        startActivity(FeeTransactionsActivity.intent(this, if (userType == UploadManager.USER_TYPE_CARETAKER) 101 else -1))

    /** Runs [action] on the next activity that resumes, once its views are laid out. */
    private fun whenResumed(action: (Activity) -> Unit) {
        // Registered on the Application, so it sees the activity started just before, whichever
        // activity resumes first.
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Unregistering before acting makes the callback one-shot, so later resumes do not
                // run the action again.
                application.unregisterActivityLifecycleCallbacks(this)
                // Posting defers the action until the current layout pass has run, so lookups such
                // as a RecyclerView's first child find a laid-out view.
                activity.window.decorView.post { action(activity) }
            }
            // The rest of the interface is not used and is left empty.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Runs on the main thread and reads the whole raw resource before the sheet opens.
     */
    private fun openCountryPicker() {
        // use closes the reader even if parsing throws.
        val countries = resources.openRawResource(R.raw.countries).reader().use {
            // Gson parses a JSON array into an array, which is copied into an ArrayList for the
            // sheet.
            ArrayList(Gson().fromJson(it, Array<CountryResponse>::class.java).toList())
        }
        // The first country is preselected, so an empty resource makes countries[0] throw
        // IndexOutOfBoundsException.
        CountryPickerSheet(this, countries[0], countries, object : CountryPickerSheet.CountrySelectionListener {
            override fun onCountryPicked(country: CountryResponse) {
                // For example, a country with ISO "IN" and code "+91" shows its flag, its name,
                // then (IN) +91.
                showResult("${country.countryFlag} ${country.countryname} (${country.countryISO}) ${country.countryCode}")
            }
        }).apply { initViews(); show() }
    }
}
