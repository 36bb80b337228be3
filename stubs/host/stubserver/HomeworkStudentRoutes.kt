package stubserver

import com.google.gson.JsonObject
import stubserver.StubServer.Companion.data
import stubserver.StubServer.Companion.int
import stubserver.StubServer.Companion.str

/**
 * Students' submissions of homeworks (table `homeworkSubmissions`, each row with the homework's
 * title): one submission's detail, its status change, a reminder to its student.
 */
object HomeworkStudentRoutes : StubServer.Routes {
    override fun register(server: StubServer) {
        server.route("GET", "homeworks/{homeworkId}/students/{studentId}") { req ->
            val row = submission(server, req)
            // Attachments are kept as paths on this server.
            data(mapOf("homeworkTitle" to row.str("homeworkTitle"), "studentName" to row.str("studentName"), "status" to row.str("status"),
                "attachments" to row.getAsJsonArray("attachments").map { server.url + it.asString }))
        }
        server.route("PUT", "homeworks/{homeworkId}/students/{studentId}/status") { req ->
            val row = submission(server, req)
            row.addProperty("status", req.body?.str("status") ?: throw StubServer.ApiError(400, "Status is required"))
            mapOf("message" to "Status set to ${row.str("status")}")
        }
        server.route("POST", "homeworks/{homeworkId}/students/{studentId}/remind") { req ->
            val row = submission(server, req)
            mapOf("message" to "Reminder sent to ${row.str("studentName")} for ${row.str("homeworkTitle")}")
        }
    }

    /** The submission that the path names; an unknown homework or student is an error. */
    private fun submission(server: StubServer, req: StubServer.Request): JsonObject {
        val homeworkId = req.param("homeworkId")
        val studentId = req.param("studentId")
        return server.rows("homeworkSubmissions").firstOrNull { it.int("homeworkId") == homeworkId && it.int("studentId") == studentId }
            ?: throw StubServer.ApiError(404, "No submission of homework $homeworkId by student $studentId")
    }
}
