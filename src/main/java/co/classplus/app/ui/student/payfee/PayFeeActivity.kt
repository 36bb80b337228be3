package co.classplus.app.ui.student.payfee

import android.os.Bundle
import base.ExtrasActivity

/** Paying the fees of the given transactions ("PARAM_TRANSACTIONS"). */
class PayFeeActivity : ExtrasActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // super has already set OK, so this call replaces it.
        super.onCreate(savedInstanceState)
        // Paying goes to no payment service: no fee is ever reported as paid.
        setResult(RESULT_CANCELED)
    }
}
