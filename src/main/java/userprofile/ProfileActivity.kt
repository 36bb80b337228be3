/*
 * Hosts one profile tab for a user. createIntent packs the MetaData as a parcelable and the Tab as
 * Gson JSON, and onCreate unpacks both. It titles the screen with the metadata's name, then builds
 * the tab's fragment from the TABS factory picked by the tab's category.
 */
package userprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.fees.StudentPaymentsFragment
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.jones.fkuzu.R
import com.google.gson.Gson
import profile.assignments.AssignmentFragment
import profile.assignments.AssignmentPresenter

/** A user's profile, showing one of its tabs for the user that [MetaData] names. */
class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        // May be null; the nullable value is handed on as is to the fragment factory.
        val metaData = intent.getParcelableExtra<MetaData>(EXTRA_META_DATA)
        // Read back from the JSON string that createIntent wrote with Gson.
        val tab = Gson().fromJson(intent.getStringExtra(EXTRA_TAB), Tab::class.java)
        // Without a name, the activity keeps its default title.
        metaData?.name?.let { title = it }
        // Only on a fresh start: after recreation, the fragment manager restores the fragment
        // itself, and replacing it would build a second one.
        if (savedInstanceState == null) {
            // getValue throws NoSuchElementException for a category with no entry in TABS.
            // commitNow attaches the fragment before onCreate returns.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, TABS.getValue(tab.tabCategory)(metaData, tab))
                .commitNow()
        }
    }

    companion object {
        private const val EXTRA_META_DATA = "extra_meta_data"
        private const val EXTRA_TAB = "extra_tab"
        /**
         * Payments tab category, the TABS key for StudentPaymentsFragment.
         */
        const val TAB_PAYMENTS = 4

        /** Each tab's fragment by its category. */
        val TABS: Map<Int, (MetaData?, Tab) -> Fragment> = mapOf(
            AssignmentPresenter.LIST_ALL to AssignmentFragment::newInstance,
            AssignmentPresenter.LIST_SUBMITTED to AssignmentFragment::newInstance,
            TAB_PAYMENTS to { metaData, tab -> StudentPaymentsFragment.newInstance(metaData, tab) },
        )

        fun createIntent(context: Context, metaData: MetaData, tab: Tab): Intent =
            Intent(context, ProfileActivity::class.java)
                .putExtra(EXTRA_META_DATA, metaData)
                .putExtra(EXTRA_TAB, Gson().toJson(tab))
    }
}
