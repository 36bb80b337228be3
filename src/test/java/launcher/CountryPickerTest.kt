/*
 * Robolectric test of the country picker sheet opened from LauncherActivity through
 * open("countrypicker"). It checks the row count, filters the rows through the sheet's SearchView,
 * and taps a row to see the pick reach the launcher's result view. The test idles the main looper
 * after each step so that posted filtering and dismissal work has run before it asserts.
 */
package launcher

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import co.jones.fkuzu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CountryPickerTest {

    /**
     * Runs all work queued on the main looper, so updates posted by the step before are applied.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun RecyclerView.rowTexts(): List<String> {
        // The test never lays the list out itself, so measure and a 1080x5000 layout make the
        // RecyclerView create child views for its rows. childCount then holds only the rows that
        // fit in that height.
        measure(0, 0); layout(0, 0, 1080, 5000)
        return (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun pickerListsSearchesAndHandsBackThePick() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.open("countrypicker")
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        val rows = sheet.findViewById<RecyclerView>(R.id.rv_country)
        assertEquals(6, rows.adapter!!.itemCount)
        // tv_country_name shows the country with its code, while the list rows (see the assertion
        // below) show dial codes instead.
        assertEquals("🇮🇳   India (IN)", sheet.findViewById<TextView>(R.id.tv_country_name).text.toString())

        val search = sheet.findViewById<SearchView>(R.id.search_view)
        // The lower-case query still matches names written "United", so the match ignores case.
        search.setQuery("united", false)
        idle()
        assertEquals(listOf("🇦🇪   United Arab Emirates (+971)", "🇬🇧   United Kingdom (+44)", "🇺🇸   United States (+1)"), rows.rowTexts())

        search.setQuery("", false)
        idle()
        assertEquals(6, rows.adapter!!.itemCount)

        // "GB" matches by country code, not by name, which leaves the United Kingdom as the only
        // expected row. rowTexts() is called only to lay the list out, so that getChildAt(0)
        // exists.
        search.setQuery("GB", false)
        idle()
        rows.rowTexts()
        rows.getChildAt(0).performClick()
        idle()
        assertFalse(sheet.isShowing)
        // The tap closes the sheet and writes flag, name, code and dial code into the launcher's
        // result view.
        assertEquals("🇬🇧 United Kingdom (GB) +44", launcher.result.text.toString())
    }
}
