/*
 * Converts Medium to and from a flat JSON object with id, name, file, baseUrl and type keys.
 * Reading needs the first four keys and falls back to Image for type when it is absent or
 * unusable. Writing emits all four fields directly and type through the serialization context.
 */
package at.torvaria.baselibrary.dao.model

import at.torvaria.baselibrary.extenstion.deserializeOrNull
import com.github.salomonbrys.kotson.addPropertyIfNotNull
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class MediumJsonAdapter : JsonDeserializer<Medium>, JsonSerializer<Medium> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext): Medium {
        if (json.isJsonObject) {
            val jsonObject = json.asJsonObject
            // A missing key gives null from the lookup, so the accessor call throws a
            // NullPointerException, and a wrong value type also throws.
            val id = jsonObject["id"].asLong
            val name = jsonObject["name"].asString
            val file = jsonObject["file"].asString
            val baseUrl = jsonObject["baseUrl"].asString
            // A missing key, a JSON null or object value, or a null result from deserializeOrNull
            // all end as MediumType.Image.
            val type:MediumType = if (jsonObject["type"] != null && jsonObject["type"].isJsonPrimitive) {
                context.deserializeOrNull<MediumType>(jsonObject["type"]!!.asJsonPrimitive, MediumType::class.java) ?: MediumType.Image
            } else {
                MediumType.Image
            }

            return Medium(id, name, file, baseUrl,type)
        } else {
            // Arrays, primitives and JSON null are rejected here by throwing.
            throw NullPointerException()
        }
    }

    override fun serialize(src: Medium, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement {
        val result = JsonObject()

        result.addProperty("id",src.id)
        result.addProperty("name",src.name)
        result.addProperty("file",src.file)
        result.addProperty("baseUrl",src.baseUrl)
        // The key is added only when the context returns a non-null element, so it can be absent
        // from the output.
        result.addPropertyIfNotNull("type",context.serialize(src.type))


        return result
    }
}
