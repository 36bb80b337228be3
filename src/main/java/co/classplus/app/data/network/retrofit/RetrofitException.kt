package co.classplus.app.data.network.retrofit

import com.google.gson.JsonParser
import retrofit2.HttpException

/** A failed API call: the server's answer, or a network error. */
class RetrofitException(message: String?, cause: Throwable) : RuntimeException(message, cause) {

    companion object {
        /** Wraps any error of a call; an HTTP error carries the "message" of the server's JSON body. */
        fun from(throwable: Throwable): RetrofitException {
            // A network or other error keeps its own message, which may be null.
            if (throwable !is HttpException) return RetrofitException(throwable.message, throwable)
            // This reads the error body, which may be null.
            val body = throwable.response()?.errorBody()?.string()
            // A body that is not JSON, or has no string "message", yields null. Example:
            // {"message":"Batch not found"} gives that text, while an HTML page falls back to the
            // HTTP status message.
            val message = runCatching { JsonParser.parseString(body).asJsonObject.get("message").asString }.getOrNull()
            return RetrofitException(message ?: throwable.message(), throwable)
        }
    }
}
