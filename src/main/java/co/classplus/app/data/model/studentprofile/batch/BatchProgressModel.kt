package co.classplus.app.data.model.studentprofile.batch

data class BatchProgressModel(
    var batchId: Int = 0,
    var name: String? = null
)
