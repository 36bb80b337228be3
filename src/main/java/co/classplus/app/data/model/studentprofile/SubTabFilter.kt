package co.classplus.app.data.model.studentprofile

/** One filter a tab offers, named by its key (e.g. "dateRange", "batchIdColl"). */
data class SubTabFilter(
    var key: String? = null
)
