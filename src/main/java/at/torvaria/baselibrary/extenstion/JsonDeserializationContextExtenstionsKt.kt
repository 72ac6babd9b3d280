/*
 * Deserialization helpers for custom Gson deserializers that return null instead of throwing
 * JsonParseException.
 */
package at.torvaria.baselibrary.extenstion

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type
import java.util.ArrayList

/**
 * A null element returns null without calling deserialize, and a JsonParseException also gives
 * null.
 */
inline fun <reified T> JsonDeserializationContext.deserializeOrNull(json: JsonElement?, typeOfT: Type?): T? {
    return json?.let {
        try {
            this.deserialize<T>(it, typeOfT)
        } catch (error: JsonParseException) {
            null
        }
    }
}

/**
 * Deserializes each array entry in order into a new list. A null array returns null.
 */
inline fun <reified T> JsonDeserializationContext.deserializeOfArrayOrNull(jsonArray: JsonArray?, typeOfT: Type?): ArrayList<T>? {
    return jsonArray?.let {
        try {
            // One entry that fails to parse discards the whole list and returns null, never a
            // partial list.
            ArrayList<T>().also { list ->
                it.forEach { entry -> list.add(this.deserialize<T>(entry, typeOfT)) }
            }
        } catch (error: JsonParseException) {
            null
        }
    }
}
