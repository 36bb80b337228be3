package stubserver

import com.google.gson.JsonObject
import stubserver.StubServer.Companion.data
import stubserver.StubServer.Companion.int
import stubserver.StubServer.Companion.ints
import stubserver.StubServer.Companion.str
import java.time.Duration
import java.time.Instant

/**
 * The live sessions: each with its course as the user sees it, its purchase popup, its open poll, the user's answers and synced counts.
 * The open poll's start is seeded as seconds from now (startedInSec), made its startedAt at start.
 */
object LiveRoutes : StubServer.Routes {
    override fun register(server: StubServer) {
        server.rows("livePolls").filter { it.has("startedInSec") }.forEach { it.addProperty("startedAt", Instant.now().plusSeconds(it.int("startedInSec").toLong()).toString()) }
        server.route("GET", "live/sessions/{sessionId}") { req ->
            val session = session(server, req.param("sessionId"))
            val course = courseOf(server, session)
            data(session.deepCopy().apply {
                addProperty("over", Instant.parse(session.str("endsAt")).isBefore(Instant.now()))
                addProperty("pollAccess", req.userType == 1 && req.userId in course["purchasedBy"].ints())
                add("course", server.gson.toJsonTree(course(course)))
            })
        }
        server.route("GET", "live/sessions/{sessionId}/popup") { req ->
            val course = courseOf(server, session(server, req.param("sessionId")))
            val card = course(course)
            val link = "https://learn.example.org/courses/${course.int("id")}"
            val coupon = coupon(course)
            data(mapOf(
                "details" to card["details"], "durationText" to card["durationText"], "resourseDataText" to card["resourseDataText"],
                "priceDetails" to mapOf("price" to course.int("price"), "discount" to course.int("discount")),
                "courseTagList" to course["tags"].asJsonArray.map { mapOf("text" to it.asString) },
                "couponText" to coupon?.let(::couponText), "couponDeeplink" to coupon?.let { mapOf("url" to "$link/coupons/${it.str("code")}") },
                "buyNowDeeplink" to mapOf("url" to "$link/checkout"), "redirectDeeplink" to mapOf("url" to link)
            ))
        }
        server.route("GET", "live/sessions/{sessionId}/poll") { req ->
            val polls = server.rows("livePolls").filter { it.int("sessionId") == session(server, req.param("sessionId")).int("id") }
            val answers = server.rows("livePollAnswers").filter { it.int("userId") == req.userId }
            val open = polls.firstOrNull { it["open"].asBoolean }
            // The user's choice in each closed poll (-1: none) and in the open one once made.
            val results = polls.mapNotNull { poll ->
                val selection = answers.firstOrNull { it.int("pollId") == poll.int("pollId") }?.int("selection")
                if (poll === open && selection == null) return@mapNotNull null
                val status = when (selection) { null -> -1; poll.int("correctAnswer") -> 1; else -> 0 }
                mapOf("selection" to (selection ?: -1), "pollId" to poll.int("pollId").toString(), "isCorrect" to status)
            }
            data(mapOf("poll" to open?.let(::livePoll), "results" to mapOf("pollOptionsList" to results)))
        }
        server.route("POST", "live/sessions/{sessionId}/polls/{pollId}/answers") { req ->
            val poll = server.rows("livePolls").firstOrNull { it.int("pollId") == req.param("pollId") && it.int("sessionId") == req.param("sessionId") }
                ?: throw StubServer.ApiError(404, "No such poll")
            if (!poll["open"].asBoolean) throw StubServer.ApiError(400, "The poll is closed")
            if (millisLeft(poll) <= 0) throw StubServer.ApiError(400, "The poll's time is over")
            data(upsert(server, "livePollAnswers", req.userId, poll.int("pollId"), JsonObject().apply { addProperty("selection", req.body!!.int("selection")) }))
        }
        server.route("POST", "live/sessions/{sessionId}/polls/{pollId}/sync") { req ->
            val counts = JsonObject().apply { listOf("correct", "wrong", "notAttempted").forEach { addProperty(it, req.body!!.int(it)) } }
            data(upsert(server, "livePollSyncs", req.userId, req.param("pollId"), counts))
        }
    }

    private fun session(server: StubServer, id: Int) =
        server.rows("liveSessions").firstOrNull { it.int("id") == id } ?: throw StubServer.ApiError(404, "No such session")

    private fun courseOf(server: StubServer, session: JsonObject) = server.rows("liveCourses").first { it.int("id") == session.int("courseId") }

    private fun coupon(course: JsonObject) = course["coupon"].takeUnless { it.isJsonNull }?.asJsonObject

    /** The course card: its details, duration, material and the coupon's emblem when it has one. */
    private fun course(course: JsonObject) = mapOf(
        "details" to mapOf("name" to course.str("name"), "description" to course.str("description"), "imageUrl" to course.str("imageUrl")),
        "durationText" to mapOf("heading" to "${course.int("months")} months", "subHeading" to "Validity"),
        "resourseDataText" to mapOf("heading" to "${course.int("videos")} videos, ${course.int("notes")} notes", "subHeading" to "Study material"),
        "metaData" to mapOf("couponEmblem" to coupon(course)?.let { mapOf("text" to couponText(it)) })
    )

    private fun couponText(coupon: JsonObject) = "Use ${coupon.str("code")} for ${coupon.int("percent")}% off"

    /** The open poll's time left; once run out, it shows its results (kind 2). */
    private fun livePoll(poll: JsonObject) = millisLeft(poll).let { left -> mapOf(
        "pollId" to poll.int("pollId"), "question" to poll.str("question"), "kind" to if (left > 0) 1 else 2, "correctAnswer" to poll.int("correctAnswer"),
        "remainingMillis" to maxOf(left, 0), "optionList" to poll["options"]
    ) }

    private fun millisLeft(poll: JsonObject) =
        poll.int("durationSec") * 1000L - Duration.between(Instant.parse(poll.str("startedAt")), Instant.now()).toMillis()

    /** The user's row for the poll in [table], written anew with [values]. */
    private fun upsert(server: StubServer, table: String, userId: Int, pollId: Int, values: JsonObject): JsonObject {
        server.table(table).removeAll { it.asJsonObject.int("userId") == userId && it.asJsonObject.int("pollId") == pollId }
        return values.apply { addProperty("userId", userId); addProperty("pollId", pollId) }.also { server.table(table).add(it) }
    }
}
