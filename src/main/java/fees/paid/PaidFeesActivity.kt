/*
 * Opens the paid fees screen. The intent carries whether the viewer is a student or parent, and
 * the activity passes that flag on to the fragment it places in its container.
 */
package fees.paid

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.jones.fkuzu.R

/** Hosts [PaidFeesFragment]; a student or parent sees their own paid fees. */
class PaidFeesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // replacing it again would discard that fragment's state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, PaidFeesFragment.newInstance(intent.getBooleanExtra(EXTRA_STUDENT_PARENT, false)))
                .commitNow()
        }
    }

    companion object {
        private const val EXTRA_STUDENT_PARENT = "student_parent"

        fun intent(context: Context, isStudentParent: Boolean): Intent =
            Intent(context, PaidFeesActivity::class.java).putExtra(EXTRA_STUDENT_PARENT, isStudentParent)
    }
}
