package co.classplus.app.data.network.retrofit

import com.google.gson.JsonParser
import retrofit2.HttpException
import java.io.IOException

/** A failed API call: the server's answer with its status code, or a network error. */
class RetrofitException(message: String?, val code: Int, val kind: Kind, cause: Throwable) : RuntimeException(message, cause) {

    enum class Kind { HTTP, NETWORK, UNEXPECTED }

    companion object {
        /** Wraps any error of a call; an HTTP error carries the "message" of the server's JSON body. */
        fun from(throwable: Throwable): RetrofitException = when (throwable) {
            is RetrofitException -> throwable
            is HttpException -> {
                val body = throwable.response()?.errorBody()?.string()
                val message = runCatching { JsonParser.parseString(body).asJsonObject.get("message").asString }.getOrNull()
                RetrofitException(message ?: throwable.message(), throwable.code(), Kind.HTTP, throwable)
            }
            is IOException -> RetrofitException(throwable.message, -1, Kind.NETWORK, throwable)
            else -> RetrofitException(throwable.message, -1, Kind.UNEXPECTED, throwable)
        }
    }
}
