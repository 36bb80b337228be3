package stubserver

import com.google.gson.JsonObject
import stubserver.StubServer.Companion.data
import stubserver.StubServer.Companion.int

/** The common routes: a user's batches with that user's progress in each. */
object BaseRoutes : StubServer.Routes {
    override fun register(server: StubServer) {
        server.route("GET", "users/{userId}/batches") { req ->
            val userId = req.param("userId")
            data(server.rows("batches").mapNotNull { batch -> batchProgress(batch, userId) })
        }
    }

    /** The batch as the user sees it: a student's own progress, a tutor's students' average; null when not the user's. */
    private fun batchProgress(batch: JsonObject, userId: Int): Map<String, Any?>? {
        val students = batch.getAsJsonArray("students").map { it.asJsonObject }
        val progress = when {
            batch.int("tutorId") == userId -> if (students.isEmpty()) 0 else students.sumOf { it.int("progress") } / students.size
            else -> students.firstOrNull { it.int("studentId") == userId }?.int("progress") ?: return null
        }
        return mapOf("batchId" to batch.int("batchId"), "name" to batch["name"].asString, "batchCode" to batch["batchCode"].asString, "progress" to progress)
    }
}
