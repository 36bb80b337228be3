/*
 * Opens the listing of one kind of a user's instalments. createIntent puts its five values under
 * param_ keys, and as an ExtrasActivity the screen shows them sorted by key.
 */
package co.classplus.app.ui.common.userprofile.paymentsfragment.paymentslisting

import android.content.Context
import android.content.Intent
import base.ExtrasActivity

/** The listing of one kind of a user's instalments ("due", "upcoming" or "paid"). */
class PaymentsListingActivity : ExtrasActivity() {

    companion object {
        /**
         * Being nullable, userId and tabCategory go in as boxed Integer extras, and a null stays
         * null. A reader therefore cannot rely on a plain int default.
         */
        fun createIntent(context: Context, transactionCount: Int, title: String, instalments: String, userId: Int?, tabCategory: Int?): Intent =
            Intent(context, PaymentsListingActivity::class.java)
                .putExtra("param_transaction_count", transactionCount)
                .putExtra("param_title", title)
                .putExtra("param_instalments", instalments)
                .putExtra("param_user_id", userId)
                .putExtra("param_tab_category", tabCategory)
    }
}
