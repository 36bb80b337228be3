package co.classplus.app.data.model.studentprofile.batch

/** One of a user's batches with the user's progress in it. */
class BatchProgressModel(
    val batchId: Int = 0,
    val name: String? = null,
    val batchCode: String? = null,
    val progress: Int = 0
)
