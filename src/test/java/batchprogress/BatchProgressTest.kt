/*
 * Checks the batch progress screen against a stub server started for a student. After laying out
 * the list, it reads each row's name and progress text. It then clicks a row and a row's checkbox,
 * and checks the text the activity writes to its result view.
 */
package batchprogress

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.jones.fkuzu.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.Host
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class BatchProgressTest {
    /**
     * Stays null until the test starts the server, so tearDown's ?. call skips stop() if starting
     * never happened.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    @Test
    fun listsTheUsersBatchesAndReportsTapsAndSelections() {
        server = Host.start("student")
        val activity = Robolectric.buildActivity(BatchProgressActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // RecyclerView creates child views only after measure and layout; without this, childCount
        // is 0 and no rows can be read.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Class 10 Maths" to "72%", "Class 12 Physics" to "35%"), rows.map {
            it.findViewById<TextView>(R.id.tv_batch_name).text.toString() to it.findViewById<TextView>(R.id.tv_progress).text.toString()
        })

        // A row click reports the row index, the batch name and two further batch values in the
        // result view.
        rows[1].performClick()
        assertEquals("Row 1: Class 12 Physics (12, PHY12)", activity.result.text.toString())
        // A click on the checkbox alone reports a selection rather than a row tap.
        rows[0].findViewById<CheckBox>(R.id.cb_select).performClick()
        assertEquals("Selected Class 10 Maths", activity.result.text.toString())
    }
}
