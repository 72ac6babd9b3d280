/*
 * Private Gson helper that parses JSON into a reified type and returns null on malformed JSON.
 */
package at.torvaria.baselibrary.extenstion

import com.github.salomonbrys.kotson.isWildcard
import com.github.salomonbrys.kotson.removeTypeWildcards
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import java.lang.reflect.ParameterizedType

private inline fun <reified T> Gson.fromJsonOrNull(json: String) : T? {
    return try {
        // The anonymous TypeToken subclass captures T's full generic type, which erasure would
        // otherwise lose.
        val type = object : TypeToken<T>() {}.type
        val rawType = when {
            // A parameterized type that kotson reports as a wildcard falls back to its raw type.
            // Any other type has its wildcards stripped before Gson uses it.
            type is ParameterizedType && type.isWildcard() -> type.rawType
            else -> removeTypeWildcards(type)
        }
        this.fromJson<T>(json, rawType)
    } catch (error: JsonSyntaxException) {
        null
    }
}
