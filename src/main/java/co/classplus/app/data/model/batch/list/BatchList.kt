/*
 * One batch as the batches list names it: its id and its name.
 */
package co.classplus.app.data.model.batch.list

data class BatchList(
    var batchId: Int = 0,
    var name: String? = null
)
