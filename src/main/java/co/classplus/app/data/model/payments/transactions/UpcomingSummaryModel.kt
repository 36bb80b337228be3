package co.classplus.app.data.model.payments.transactions

/** The upcoming instalments an upcoming-fees query selects: their sum with tax and their count. */
class UpcomingSummaryModel(val totalAmount: Double, val transactionCount: Int)
