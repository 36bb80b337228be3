package co.classplus.app.data.model.payments.transactions

/** One page of fee instalments. */
class FeeTransactionModel(val transactionList: ArrayList<FeeTransaction>)
