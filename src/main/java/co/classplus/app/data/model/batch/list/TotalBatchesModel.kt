package co.classplus.app.data.model.batch.list

/** The batches answer: the list sits one level down, in totalBatches.batchesList. */
data class TotalBatchesModel(
    var totalBatches: TotalBatches? = null
) {
    /**
     * Either level may be null, and a null list is distinct from an empty one.
     */
    data class TotalBatches(
        var batchesList: ArrayList<BatchList>? = null
    )
}
