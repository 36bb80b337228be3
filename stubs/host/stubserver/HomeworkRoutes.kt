package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import stubserver.StubServer.Companion.data
import stubserver.StubServer.Companion.int
import stubserver.StubServer.Companion.str

/**
 * The homework routes: a batch's homework settings (start dates and recording per batch, SMS from
 * the org) and students, uploading an attachment (a multipart file, kept and served back), and
 * creating and updating a homework with its attachments' urls.
 */
object HomeworkRoutes : StubServer.Routes {
    private val FIELDS = listOf(
        "topic", "notes", "submissionDate", "startDate", "notifyAfterDeadline", "lateSubmission", "sendSms",
        "allSelected", "selectedStudents", "unselectedStudents"
    )

    override fun register(server: StubServer) {
        server.route("GET", "homework/batches/{batchId}/settings") { req ->
            val batch = batch(server, req.param("batchId"))
            val settings = server.db.getAsJsonObject("homeworkSettings")
            val own = settings.getAsJsonArray("batches").map { it.asJsonObject }.firstOrNull { it.int("batchId") == batch.int("batchId") }
            data(mapOf(
                "batchCode" to batch.str("batchCode"),
                "hasStartDate" to (own?.get("hasStartDate")?.asBoolean ?: false),
                "recording" to (own?.int("recording") ?: 0),
                "isSmsEnabled" to settings.int("isSmsEnabled"),
                "totalStudents" to batch.getAsJsonArray("students").size()
            ))
        }
        server.route("GET", "homework/batches/{batchCode}/students") { req ->
            val code = req.params.getValue("batchCode")
            data(server.rows("batches").firstOrNull { it.str("batchCode") == code }?.getAsJsonArray("students")
                ?: throw StubServer.ApiError(404, "No such batch"))
        }
        server.route("GET", "homework/{id}") { req -> data(answer(server, homework(server, req.param("id")))) }
        server.route("POST", "homework/batches/{batchId}") { req ->
            val row = JsonObject()
            row.addProperty("id", (server.rows("homeworks").maxOfOrNull { it.int("id") } ?: 0) + 1)
            row.addProperty("batchId", batch(server, req.param("batchId")).int("batchId"))
            server.table("homeworks").add(row)
            data(answer(server, save(server, row, req.body!!)))
        }
        server.route("PUT", "homework/{id}") { req -> data(answer(server, save(server, homework(server, req.param("id")), req.body!!))) }
        // The first part's bytes, between its headers and the next boundary, kept under a new path.
        server.route("POST", "homework/attachments") { req ->
            val part = String(req.bytes, Charsets.ISO_8859_1).split("--" + req.contentType.substringAfter("boundary=")).getOrNull(1).orEmpty()
            val name = Regex("filename=\"([^\"]+)\"").find(part)?.groupValues?.get(1) ?: throw StubServer.ApiError(400, "No file sent")
            val path = "files/uploads/${server.files.size + 1}/$name"
            server.files[path] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            data(mapOf("url" to server.url + path))
        }
        server.route("GET", "files/uploads/{id}/{name}") { req -> server.files[req.path.trimStart('/')] ?: throw StubServer.ApiError(404, "No such file") }
    }

    private fun batch(server: StubServer, id: Int): JsonObject =
        server.rows("batches").firstOrNull { it.int("batchId") == id } ?: throw StubServer.ApiError(404, "No such batch")

    private fun homework(server: StubServer, id: Int): JsonObject =
        server.rows("homeworks").firstOrNull { it.int("id") == id } ?: throw StubServer.ApiError(404, "No such homework")

    /** Stores the sent fields; an attachment keeps its id and url, a new one gets an id. */
    private fun save(server: StubServer, row: JsonObject, body: JsonObject): JsonObject {
        FIELDS.forEach { row.add(it, body.get(it) ?: JsonNull.INSTANCE) }
        var nextId = server.rows("homeworks").flatMap { it.getAsJsonArray("attachments")?.map { a -> a.asJsonObject.int("id") }.orEmpty() }.maxOrNull() ?: 0
        row.add("attachments", JsonArray().apply {
            body.getAsJsonArray("attachments")?.forEach {
                val sent = it.asJsonObject
                add(JsonObject().apply {
                    addProperty("id", if (sent.int("id") != -1) sent.int("id") else ++nextId)
                    addProperty("url", sent.str("url"))
                })
            }
        })
        return row
    }

    /** The homework with its batch's student count. */
    private fun answer(server: StubServer, row: JsonObject): JsonObject = row.deepCopy().apply {
        addProperty("totalStudentsInBatch", batch(server, row.int("batchId")).getAsJsonArray("students").size())
    }
}
