/*
 * Serialises a value to JSON text with Gson, as the given type.
 */
package json

import com.google.gson.Gson

class JsonConverter {

    fun toJson(value: Any?, type: Class<*>): String = Gson().toJson(value, type)
}
