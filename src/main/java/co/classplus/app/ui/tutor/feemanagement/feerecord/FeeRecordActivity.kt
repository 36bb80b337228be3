package co.classplus.app.ui.tutor.feemanagement.feerecord

import base.ExtrasActivity

/** Adding a fee record. */
class FeeRecordActivity : ExtrasActivity()
