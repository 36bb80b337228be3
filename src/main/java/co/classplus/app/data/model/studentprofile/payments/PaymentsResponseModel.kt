package co.classplus.app.data.model.studentprofile.payments

import co.classplus.app.data.model.payments.transactions.FeeTransaction

/** A user's payments: the sums and the instalments by state, with what the empty tab needs. */
class PaymentsResponseModel(val data: Data) {

    /**
     * responseData may be null. feeRecordCount counts records with or without instalments, so it
     * can be above zero while all three instalment lists are empty.
     */
    class Data(val responseData: ResponseData?) {

        /**
         * [feeRecordCount]: the user's fee records, with or without instalments; [userType]: the
         * profile's user's type; [taxValue]: the organisation's tax percent.
         */
        class ResponseData(
            val summary: Summary?,
            val instalmentData: InstalmentData?,
            val feeRecordCount: Int,
            val userType: Int?,
            val taxValue: Double
        ) {
            /** Amounts with tax: all instalments, the paid ones and the unpaid ones. */
            class Summary(val totalAmount: Double, val paidAmount: Double, val pendingAmount: Double)

            /** Unpaid instalments split by their due date (past: due, future: upcoming), and the paid ones. */
            class InstalmentData(
                val dueInstalments: ArrayList<FeeTransaction>?,
                val upcomingInstalments: ArrayList<FeeTransaction>?,
                val paidInstalments: ArrayList<FeeTransaction>?
            )
        }
    }
}
