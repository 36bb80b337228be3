package co.classplus.app.data.model.payments

/** The answer to a fee reminder; its callers only need it to arrive. */
class SendReminderModel
