package stubserver

import com.google.gson.JsonObject
import stubserver.StubServer.Companion.data
import stubserver.StubServer.Companion.int
import stubserver.StubServer.Companion.ints
import stubserver.StubServer.Companion.str
import java.time.LocalDate

/**
 * The assignments tab: a user's assignments (those of the user's batches) or submissions, filtered
 * by dates, test type, batches and courses; and the user's courses. Seed dates are kept as days
 * before today, so the date filters find the same rows on any day.
 */
object AssignmentRoutes : StubServer.Routes {
    private const val LIST_SUBMITTED = 3

    override fun register(server: StubServer) {
        server.route("GET", "users/{userId}/assignments") { req ->
            val userId = req.param("userId")
            val batches = server.rows("batches").filter { b ->
                b.int("tutorId") == userId || b.getAsJsonArray("students").any { it.asJsonObject.int("studentId") == userId }
            }.associateBy { it.int("batchId") }
            val courses = server.rows("courses").associateBy { it.int("id") }
            val submitted = server.rows("submissions").filter { it.int("studentId") == userId }.associateBy { it.int("assignmentId") }
            val batchIds = req.queryIds("batchIds")
            val courseIds = req.queryIds("courseIds")
            val testTypes = req.queryIds("submissionStatus")
            val from = req.queryString("fromDate")
            val to = req.queryString("toDate")
            data(server.rows("assignments").map { it to day(it) }.filter { (a, date) ->
                a.int("batchId") in batches &&
                    (req.queryInt("listType") != LIST_SUBMITTED || a.int("id") in submitted) &&
                    (batchIds == null || a.int("batchId") in batchIds) &&
                    (courseIds == null || a.int("courseId") in courseIds) &&
                    (testTypes == null || a.int("testType") in testTypes) &&
                    (from == null || date >= from) && (to == null || date <= to)
            }.sortedByDescending { it.second }.map { (a, date) ->
                mapOf(
                    "id" to a.int("id"), "title" to a.str("title"), "batchName" to batches.getValue(a.int("batchId")).str("name"),
                    "courseName" to courses[a.int("courseId")]?.str("name"), "testType" to a.int("testType"), "date" to date,
                    "submittedOn" to submitted[a.int("id")]?.let(::day), "deeplink" to a["deeplink"]
                )
            })
        }
        server.route("GET", "users/{userId}/courses") { req ->
            val userId = req.param("userId")
            data(server.rows("courses").filter { userId in it["userIds"].ints() }.map { mapOf("id" to it.int("id"), "name" to it.str("name")) })
        }
    }

    private fun day(row: JsonObject): String = LocalDate.now().minusDays(row.int("daysAgo").toLong()).toString()
}
