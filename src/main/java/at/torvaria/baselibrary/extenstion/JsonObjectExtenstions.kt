/*
 * Gson helpers that return null instead of throwing: each getter gives null for non-primitive
 * elements or failed conversions.
 */
package at.torvaria.baselibrary.extenstion

import com.github.salomonbrys.kotson.contains
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonElement.getAsStringOrNull(): String? {
    return try {
        // Objects, arrays and JsonNull are not primitives, so they give null before any conversion
        // is tried.
        if (!this.isJsonPrimitive) {
            null
        } else {
            this.asString
        }
    } catch (e: Exception) {
        null
    }
}

fun JsonElement.getAsBooleanOrNull(): Boolean? {
    return try {
        if (!this.isJsonPrimitive) { null } else {
            this.asBoolean
        }
    } catch (e: Exception) {
        null
    }
}

fun JsonElement.getAsLongOrNull(): Long? {
    return try {
        if (!this.isJsonPrimitive) { null } else {
            // A non-numeric string such as "abc" makes asLong throw, which the catch turns into
            // null.
            this.asLong
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * A member stored as JSON null yields JsonNull here, not null.
 */
fun JsonObject.getOrNull(memberName: String): JsonElement? =
    if (this.contains(memberName)) { this.get(memberName)} else {
        null
    }

private fun JsonElement.setAsBooleanOrNull(value: Boolean?) {

}

private fun JsonElement.setAsLongOrNull(value: Long?) {

}

private fun JsonElement.setAsStringOrNull(value: String?) {

}
