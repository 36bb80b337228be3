/*
 * Starts the fee transactions screen. intent() stores the tutor id as an extra, and onCreate
 * places a FeeTransactionsFragment whose arguments are all of the activity's extras, or an empty
 * Bundle when there are none.
 */
package payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.jones.fkuzu.R

/** Hosts [FeeTransactionsFragment] with the extras it was started with. */
class FeeTransactionsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        // This runs only on a fresh start; after recreation the fragment manager restores the
        // fragment it already holds, and replacing it here would throw away that restored state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, FeeTransactionsFragment().apply { arguments = intent.extras ?: Bundle() })
                .commitNow()
        }
    }

    companion object {
        /** [tutorId]: the tutor a caretaker acts for (-1: none). */
        fun intent(context: Context, tutorId: Int): Intent =
            Intent(context, FeeTransactionsActivity::class.java).putExtra(FeeTransactionsFragment.EXTRA_TUTOR_ID, tutorId)
    }
}
