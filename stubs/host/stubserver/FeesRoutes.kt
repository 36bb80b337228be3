package stubserver

import com.google.gson.JsonObject
import stubserver.StubServer.ApiError
import stubserver.StubServer.Companion.data
import stubserver.StubServer.Companion.int
import stubserver.StubServer.Companion.ints
import stubserver.StubServer.Companion.str
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * The fee routes, computed from the seeded fee records (stubs/seed/fees.json): each record is one
 * student's fee for a batch, kept by a tutor, with its instalments in order. At start each
 * instalment is filled out into the API's transaction shape: the record's fields, its number, the
 * student's name, and dates from its day offsets (dueInDays, paidInDays: days from today).
 */
object FeesRoutes : StubServer.Routes {

    private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

    /** Midday UTC [days] from today, as the API writes dates. */
    fun day(days: Int): String = ISO.format(LocalDate.now(ZoneOffset.UTC).plusDays(days.toLong()).atTime(12, 0).toInstant(ZoneOffset.UTC))

    fun now(): String = ISO.format(Instant.now())

    /** Every instalment of every record, in the transaction shape, with studentId, tutorId and batchId. */
    fun instalments(server: StubServer): List<JsonObject> =
        server.rows("feeRecords").flatMap { record -> record.getAsJsonArray("instalments").map { it.asJsonObject } }

    /** What the instalment costs: an exclusive tax type (2) adds its percent, any other is already in the amount. */
    fun amountWithTax(instalment: JsonObject): Double {
        val amount = instalment["discountedAmount"].asDouble
        return if (instalment.int("taxType") == 2) amount + amount * instalment["taxValue"].asDouble / 100 else amount
    }

    override fun register(server: StubServer) {
        fillOut(server)

        // The payments of the user whose profile it is: a parent's are the children's.
        server.route("GET", "users/{userId}/payments") { req ->
            val userId = req.param("userId")
            val user = server.rows("users").firstOrNull { it.int("id") == userId }
            val payers = user?.get("childIds")?.ints() ?: listOf(userId)
            val records = server.rows("feeRecords").filter { it.int("studentId") in payers }
            val all = instalments(server).filter { it.int("studentId") in payers }
            // Batch students who don't sign in here are students too.
            val userType = user?.int("type") ?: 1.takeIf { server.rows("batches").any { b -> b.getAsJsonArray("students").any { it.asJsonObject.int("studentId") == userId } } }
            val (paid, unpaid) = all.partition { it.int("isPaid") == 1 }
            val (due, upcoming) = unpaid.sortedBy { it.str("dueDate") }.partition { it.str("dueDate")!! <= now() }
            data(mapOf("responseData" to mapOf(
                "summary" to mapOf("totalAmount" to all.sumOf(::amountWithTax), "paidAmount" to paid.sumOf(::amountWithTax), "pendingAmount" to unpaid.sumOf(::amountWithTax)),
                "instalmentData" to mapOf("dueInstalments" to due, "upcomingInstalments" to upcoming, "paidInstalments" to paid.sortedByDescending { it.str("receiptDate") }),
                "feeRecordCount" to records.size,
                "userType" to userType,
                "taxValue" to server.db.getAsJsonObject("feeSettings")["taxValue"].asDouble
            )))
        }

        // tutorId: the tutor whose record it is, when the caller acts for one.
        server.route("POST", "fees/records/{recordId}/instalments/{instalmentId}/reminders") { req ->
            val instalment = unpaid(server, req.param("instalmentId"))
            if (instalment.int("userFeeId") != req.param("recordId")) throw ApiError(404, "No such instalment in this fee record")
            req.queryInt("tutorId")?.let { if (it != instalment.int("tutorId")) throw ApiError(403, "This fee record is another tutor's") }
            val reminder = JsonObject().apply {
                addProperty("userFeeId", req.param("recordId"))
                addProperty("instalmentId", req.param("instalmentId"))
                addProperty("sentBy", req.userId)
                addProperty("sentAt", now())
            }
            server.table("feeReminders").add(reminder)
            data(reminder)
        }

        // Paying in full through EMI goes through a payment service that isn't rebuilt: refused, the instalment stays unpaid.
        server.route("POST", "fees/instalments/{instalmentId}/pay-full") { req ->
            val instalment = unpaid(server, req.param("instalmentId"))
            if (instalment.int("ezEMIActive") != 1) throw ApiError(400, "EMI is not offered for this instalment")
            throw ApiError(503, "The payment service isn't available")
        }

        server.route("GET", "fees/transactions") { req ->
            val rows = select(server, req, req.queryString("type") == "paid")
            mapOf("transactionList" to rows.drop(req.queryInt("offset") ?: 0).take(req.queryInt("limit") ?: rows.size))
        }

        server.route("GET", "fees/transactions/paid-summary") { req ->
            val rows = select(server, req, true)
            fun sum(mode: String?) = rows.filter { mode == null || it.str("paymentMode") == mode }.sumOf(::amountWithTax)
            mapOf("paidSummary" to mapOf("totalAmount" to sum(null), "cashAmount" to sum("cash"), "cardAmount" to sum("card")))
        }

        server.route("GET", "fees/transactions/upcoming-summary") { req ->
            val rows = select(server, req, false)
            mapOf("totalAmount" to rows.sumOf(::amountWithTax), "transactionCount" to rows.size)
        }

        server.route("GET", "batches") { req ->
            val search = req.queryString("search")?.lowercase()
            val batches = server.rows("batches").filter { batch ->
                sees(req, batch.int("tutorId"), batch.getAsJsonArray("students").map { it.asJsonObject.int("studentId") }) &&
                    req.queryInt("batchId").let { it == null || it == batch.int("batchId") } && (search == null || batch.str("name")!!.lowercase().contains(search))
            }
            mapOf("totalBatches" to mapOf("batchesList" to batches.map { mapOf("batchId" to it.int("batchId"), "name" to it.str("name")) }))
        }

        server.route("GET", "fees/receipts/{instalmentId}") { req ->
            val instalment = instalments(server).firstOrNull { it.str("receiptUrl") == req.path.trimStart('/') }
                ?: throw ApiError(404, "Receipt is not available")
            data(mapOf(
                "receiptFor" to instalment.str("transactionName"), "student" to instalment["student"], "instalmentNumber" to instalment.int("instalmentNumber"),
                "amount" to amountWithTax(instalment), "paymentMode" to instalment.str("paymentMode"), "paidOn" to instalment.str("receiptDate")
            ))
        }
    }

    /** Whether the caller sees what [tutorId] keeps for [studentIds]: their own, their children's, their tutors', a tutor's own. */
    private fun sees(req: StubServer.Request, tutorId: Int, studentIds: List<Int>): Boolean = when (req.userType) {
        1 -> req.userId in studentIds
        2 -> studentIds.any { it in req.user["childIds"].ints() }
        4 -> tutorId in req.user["tutorIds"].ints()
        else -> tutorId == req.userId
    }

    /**
     * The paid instalments the caller sees, latest receipt first, or the upcoming ones (unpaid, due
     * after now), soonest first; narrowed by the query: tutorId, batchIds, startDate and endDate
     * (days of the receipt or due date, both included), search (in the course, or for a tutor or
     * caretaker also in the student's name).
     */
    private fun select(server: StubServer, req: StubServer.Request, paid: Boolean): List<JsonObject> {
        val date = if (paid) "receiptDate" else "dueDate"
        val batchIds = req.queryIds("batchIds")
        val search = req.queryString("search")?.lowercase()
        return instalments(server).filter {
            val day = it.str(date).orEmpty().take(10)
            val names = listOfNotNull(it.str("transactionName"), it.getAsJsonObject("student").str("name").takeIf { req.userType > 2 })
            (it.int("isPaid") == 1) == paid && (paid || it.str("dueDate")!! > now()) && sees(req, it.int("tutorId"), listOf(it.int("studentId"))) &&
                req.queryInt("tutorId").let { id -> id == null || id == it.int("tutorId") } && (batchIds == null || it.int("batchId") in batchIds) &&
                day >= (req.queryString("startDate") ?: day) && day <= (req.queryString("endDate") ?: day) &&
                (search == null || names.any { name -> name.lowercase().contains(search) })
        }.sortedBy { it.str(date) }.let { if (paid) it.reversed() else it }
    }

    private fun unpaid(server: StubServer, instalmentId: Int): JsonObject {
        val instalment = instalments(server).firstOrNull { it.int("id") == instalmentId } ?: throw ApiError(404, "No such instalment")
        if (instalment.int("isPaid") == 1) throw ApiError(400, "This instalment is already paid")
        return instalment
    }

    private fun fillOut(server: StubServer) {
        val names = server.rows("batches").flatMap { it.getAsJsonArray("students").map { s -> s.asJsonObject } }
            .associate { it.int("studentId") to it.str("name") }
        server.rows("feeRecords").forEach { record ->
            record.getAsJsonArray("instalments").forEachIndexed { index, element ->
                element.asJsonObject.apply {
                    addProperty("userFeeId", record.int("id"))
                    addProperty("transactionName", record.str("name"))
                    addProperty("instalmentNumber", index + 1)
                    listOf("studentId", "tutorId", "batchId", "taxType", "taxValue").forEach { add(it, record[it]) }
                    add("student", JsonObject().apply { addProperty("name", names[record.int("studentId")]) })
                    if (!has("isActive")) addProperty("isActive", 1)
                    if (!has("ezEMIActive")) addProperty("ezEMIActive", 0)
                    addProperty("isPaid", if (has("paidInDays")) 1 else 0)
                    addProperty("dueDate", day(int("dueInDays")))
                    addProperty("receiptDate", if (has("paidInDays")) day(int("paidInDays")) else null)
                }
            }
        }
    }
}
