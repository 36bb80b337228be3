package co.classplus.app.ui.tutor.feemanagement.recordpayment

import base.ExtrasActivity

/** Recording the payment of an instalment ("param_fee_transaction"). */
class RecordPaymentActivity : ExtrasActivity()
