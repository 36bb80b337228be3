/*
 * Shows one student's submission. The intent's extras, which carry the homework and student ids,
 * become the fragment's arguments unchanged.
 */
package homework2

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.jones.fkuzu.R

/** Hosts [AssignmentStudentFragment] for the homework and student its intent names. */
class AssignmentStudentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        // Skipped on recreation, when the restored fragment already holds its arguments.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, AssignmentStudentFragment().apply { arguments = intent.extras })
                .commitNow()
        }
    }
}
