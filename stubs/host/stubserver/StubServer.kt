package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Stand-in for the app's API server, which can't be had here: a small HTTP server on a free
 * loopback port. Its data lives in memory, seeded from the JSON files in stubs/seed (their
 * top-level keys merged), with the uploaded files' bytes beside it, and every answer is computed
 * from that data by the routes below.
 * Each call must carry a seeded user's access token in the `x-access-token` header.
 */
class StubServer(seedDir: File = File("stubs/seed")) {

    /** The in-memory data: one JSON array or object per top-level seed key. */
    val db = JsonObject()
    /** The uploaded files' bytes, by the path the server serves each under. */
    val files = HashMap<String, ByteArray>()
    private val routes = ArrayList<Route>()
    private var http: HttpServer? = null
    val gson: Gson = GsonBuilder().serializeNulls().create()

    init {
        seedDir.listFiles { f -> f.name.endsWith(".json") }!!.sorted().forEach { file ->
            JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { (key, value) -> db.add(key, value) }
        }
        ROUTES.forEach { it.register(this) }
    }

    val url: String
        get() = http!!.address.let { "http://${it.hostString}:${it.port}/" }

    fun start(): StubServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange -> dispatch(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
    }

    // The data

    fun table(name: String): JsonArray = db.getAsJsonArray(name)
    fun rows(name: String): List<JsonObject> = table(name).map { it.asJsonObject }
    fun user(key: String): JsonObject = rows("users").first { it.str("key") == key }

    // Routes

    class Request(
        val method: String,
        val path: String,
        val params: Map<String, String>,
        val query: Map<String, List<String>>,
        val body: JsonObject?,
        val user: JsonObject,
        val bytes: ByteArray,
        val contentType: String
    ) {
        fun param(name: String): Int = params.getValue(name).toInt()
        fun queryString(name: String): String? = query[name]?.firstOrNull()?.takeIf { it.isNotEmpty() }
        fun queryInt(name: String): Int? = queryString(name)?.toInt()
        /** A comma-separated list of ids, or null when absent. */
        fun queryIds(name: String): List<Int>? = queryString(name)?.split(',')?.map { it.trim().toInt() }
        val userId: Int get() = user.int("id")
        val userType: Int get() = user.int("type")
    }

    /** An error answer: [status] with a JSON body whose "message" the app shows. */
    class ApiError(val status: Int, message: String) : Exception(message)

    interface Routes {
        fun register(server: StubServer)
    }

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Request) -> Any?)

    /**
     * Adds a route; `{name}` in [path] matches one path segment, read back with [Request.param].
     * A handler's ByteArray answer is sent as it is, any other as JSON.
     */
    fun route(method: String, path: String, handler: (Request) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex("/" + path.trim('/').replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes.add(Route(method, pattern, names, handler))
    }

    private fun dispatch(exchange: HttpExchange) {
        val (status, answer) = try {
            200 to answer(exchange)
        } catch (e: ApiError) {
            e.status to mapOf("message" to e.message)
        }
        val bytes = answer as? ByteArray ?: gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (answer is ByteArray) "application/octet-stream" else "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(exchange: HttpExchange): Any? {
        val path = exchange.requestURI.path.trimEnd('/')
        val method = exchange.requestMethod
        val route = routes.firstOrNull { it.method == method && it.pattern.matches(path) }
            ?: throw ApiError(404, "No route for $method $path")
        val token = exchange.requestHeaders.getFirst("x-access-token")
        val user = rows("users").firstOrNull { it.str("token") == token } ?: throw ApiError(401, "Please sign in again")
        val values = route.pattern.matchEntire(path)!!.groupValues.drop(1)
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.map {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }.groupBy({ it.first }, { it.second })
        val bytes = exchange.requestBody.readBytes()
        val text = bytes.toString(Charsets.UTF_8)
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val body = when {
            text.isEmpty() || contentType.startsWith("multipart/") -> null
            contentType.startsWith("application/x-www-form-urlencoded") -> JsonObject().apply {
                text.split('&').map { it.split('=', limit = 2) }.forEach { (k, v) -> addProperty(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")) }
            }
            else -> JsonParser.parseString(text).asJsonObject
        }
        return route.handler(Request(method, path, route.names.zip(values).toMap(), query, body, user, bytes, contentType))
    }

    companion object {
        /** Every part's routes. */
        private val ROUTES: List<Routes> = listOf(
            BaseRoutes,
            AssignmentRoutes,
            HomeworkStudentRoutes,
            HomeworkRoutes,
            FeesRoutes,
            LiveRoutes,
        )

        /** `{"data": value}`, the app's usual answer. */
        fun data(value: Any?): Map<String, Any?> = mapOf("data" to value)

        fun JsonObject.int(name: String): Int = get(name).asInt
        fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
        fun JsonElement.ints(): List<Int> = asJsonArray.map { it.asInt }
    }
}
