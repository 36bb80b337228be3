package co.classplus.app.data.model.payments.transactions

/** The sums, with tax, of the paid instalments a paid-fees query selects: all, in cash, by card. */
class PaidSummaryModel(val paidSummary: PaidSummary) {
    /**
     * The three sums are separate values of the same selection. Nothing here derives one from
     * another.
     */
    class PaidSummary(val totalAmount: Double, val cashAmount: Double, val cardAmount: Double)
}
