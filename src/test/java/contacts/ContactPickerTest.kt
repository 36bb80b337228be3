/*
 * Tests the contact picker fragment against a stub server that is started as tutor before each
 * test and stopped after it. picker() can grant READ_CONTACTS, builds the activity and returns it
 * with its single fragment. The tests wait with idleUntil for the adapter to fill, then lay out
 * the list to get its CheckBox rows. They click rows and submit, then read the activity's result
 * text, the latest toast or the latest alert dialog. One test calls onLoadFinished itself, with a
 * cursor that is closed right after delivery.
 */
package contacts

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.database.CursorWrapper
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import launcher.LauncherActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Host
import stubserver.StubServer
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class ContactPickerTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Host.start("tutor")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * The grant comes before the build, so the permission is already held while setup() takes the
     * activity through create, start and resume. single() throws unless exactly one fragment is
     * attached.
     */
    private fun picker(granted: Boolean, intent: Intent? = null): Pair<ContactPickerActivity, ContactPickerFragment> {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = Robolectric.buildActivity(ContactPickerActivity::class.java, intent).setup().get()
        return activity to activity.supportFragmentManager.fragments.single() as ContactPickerFragment
    }

    /**
     * Measure and layout make the RecyclerView create its children. The 5000 px height leaves room
     * for every row to be bound. Each child is cast to CheckBox, so a row of any other view type
     * throws ClassCastException.
     */
    private fun RecyclerView.rows(): List<CheckBox> {
        measure(0, 0); layout(0, 0, 1080, 5000)
        return (0 until childCount).map { getChildAt(it) as CheckBox }
    }

    @Test
    fun listsContactsOnceEachSortedByName() {
        val (_, fragment) = picker(granted = true)
        // The list is read only once the load has filled the adapter.
        idleUntil { fragment.adapter.itemCount > 0 }
        // Each row's text is the name, a newline, then the number. Rows are sorted by name, and
        // each contact appears once.
        assertEquals(
            listOf("Arjun Mehta\n98201 55555", "Bilal Ahmed\n+44 7700 900123", "Kavya Nair\n+91 98450 12345", "Zoya Khan\n12345"),
            fragment.getBinding().recyclerView.rows().map { it.text.toString() })
        assertEquals(View.VISIBLE, fragment.getBinding().submitButton.visibility)
    }

    @Test
    fun aContactAddedLaterJoinsTheWholeList() {
        val (_, fragment) = picker(granted = true)
        idleUntil { fragment.adapter.itemCount > 0 }
        Host.addContact("Dev Rao", "98765 43210")
        // The first load gave four rows, so any other count means the reload after the insert has
        // reached the adapter.
        idleUntil { fragment.adapter.itemCount != 4 }
        // The first line of each row's text is the name, so the new contact must appear in sorted
        // position among the old ones.
        assertEquals(listOf("Arjun Mehta", "Bilal Ahmed", "Dev Rao", "Kavya Nair", "Zoya Khan"),
            fragment.getBinding().recyclerView.rows().map { it.text.lines()[0] })
    }

    @Test
    fun aCursorClosedOnceDeliveredStillListsItsRows() {
        // The permission is left ungranted, and the test hands the fragment its cursor itself.
        val (activity, fragment) = picker(granted = false)
        // The latch is counted down by close(). Reads off the main looper wait on it for up to 5
        // seconds, so any background read happens only after the cursor has been closed.
        val closed = CountDownLatch(1)
        // The loader may close a delivered cursor any time after onLoadFinished; a later read meets it closed.
        val cursor = object : CursorWrapper(activity.contentResolver.query(Phone.CONTENT_URI, null, null, null, null)) {
            override fun moveToPosition(position: Int): Boolean {
                // Main-thread reads pass straight through; only reads from another thread are held
                // back until close.
                if (Looper.myLooper() != Looper.getMainLooper()) closed.await(5, TimeUnit.SECONDS)
                return super.moveToPosition(position)
            }
            override fun close() = super.close().also { closed.countDown() }
        }
        // Delivers the cursor by hand, using a loader from onCreateLoader(1, null), just as the
        // loader manager would.
        fragment.onLoadFinished(fragment.onCreateLoader(1, null), cursor)
        // Closes it right after delivery. The fragment must already have taken what it needs, or
        // have copied the rows.
        cursor.close()
        // Passes only if all four rows reach the adapter despite the close.
        idleUntil { fragment.adapter.itemCount == 4 }
    }

    @Test
    fun submitHandsOnValidNumbersAndNamesTheRest() {
        val (activity, fragment) = picker(granted = true)
        idleUntil { fragment.adapter.itemCount > 0 }
        val rows = fragment.getBinding().recyclerView.rows()
        // Selects three contacts: every row except the one whose name starts with "Arjun".
        rows.filterNot { it.text.startsWith("Arjun") }.forEach { it.performClick() }
        fragment.getBinding().submitButton.performClick()

        // India's org: the Indian mobile passes in national form; a UK mobile and a short number don't.
        assertEquals("Kavya Nair: 9845012345", activity.result.text.toString())
        // Rejected contacts are listed in the latest alert dialog, numbered from 1, as "name :
        // number".
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // The dialog text is also the assertion message, so a failure prints the whole message.
        assertTrue(dialog, dialog.startsWith("2 of 3 contacts can't be added"))
        assertTrue(dialog, dialog.contains("1. Bilal Ahmed : +44 7700 900123") && dialog.contains("2. Zoya Khan : 12345"))
    }

    @Test
    fun submitWithNothingSelectedAsksForContacts() {
        val (activity, fragment) = picker(granted = true)
        idleUntil { fragment.adapter.itemCount > 0 }
        fragment.getBinding().submitButton.performClick()
        assertEquals("Please select contacts first", ShadowToast.getTextOfLatestToast())
        // With nothing selected, nothing is handed on and the result view stays empty.
        assertEquals("", activity.result.text.toString())
    }

    @Test
    fun launcherSingleChoiceHandsBackOneContact() {
        // Goes through the launcher. open("contact") starts the picker, and that started intent is
        // used to build it, so the fragment gets the launcher's extras.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.open("contact")
        val (activity, fragment) = picker(granted = true, shadowOf(launcher).nextStartedActivity)
        idleUntil { fragment.adapter.itemCount > 0 }
        val rows = fragment.getBinding().recyclerView.rows()
        // Clicks row 2 and then row 0. In this mode only the later choice, row 0, is handed back.
        rows[2].performClick()
        rows[0].performClick()
        fragment.getBinding().submitButton.performClick()
        assertEquals("Arjun Mehta: 9820155555", activity.result.text.toString())
    }

    @Test
    fun refusedPermissionShowsTheEmptyView() {
        val (_, fragment) = picker(granted = false)
        // onRequestPermissionsResult is deprecated on Fragment, so the call is suppressed. The
        // test feeds the denial in directly, with request code 1.
        @Suppress("DEPRECATION")
        fragment.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial shows the empty view and hides the list.
        assertEquals(View.VISIBLE, fragment.getBinding().emptyView.visibility)
        assertEquals(View.GONE, fragment.getBinding().recyclerView.visibility)
    }
}
