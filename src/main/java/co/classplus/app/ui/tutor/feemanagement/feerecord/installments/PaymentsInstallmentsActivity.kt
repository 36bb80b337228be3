package co.classplus.app.ui.tutor.feemanagement.feerecord.installments

import base.ExtrasActivity

/** The instalments of a fee record ("param_fee_record"). */
class PaymentsInstallmentsActivity : ExtrasActivity()
