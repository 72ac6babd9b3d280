/*
 * Builds Gson instances that turn the app's JSON into map geometry and bookmark models, and turn
 * geometry back into JSON. create picks adapters by GsonModel: geo-object, resource and config
 * models get a Uri adapter and a GeoObject adapter, bookmarks get those plus a Bookmark reader,
 * and CONTWISE2 only gets a date pattern. The GeoObject reader picks Marker or Polyline from the
 * "type" field and fills absent optional fields with defaults. Its writer emits the same "type"
 * values and coordinate shape, so written polylines and markers read back through the same
 * branches. The Bookmark reader unpacks two fields that hold JSON text inside a string, and parses
 * each with a separate Gson. Nothing is cached, and every call starts from a fresh builder.
 */
package at.torvaria.baselibrary.dao.util

import android.net.Uri
import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.dao.model.map.GeoObject
import at.torvaria.baselibrary.dao.model.map.Marker
import at.torvaria.baselibrary.dao.model.map.Polygon
import at.torvaria.baselibrary.dao.model.map.Polyline
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.PositionBounds
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.util.map.PolylineUtils
import com.github.salomonbrys.kotson.fromJson
import com.github.salomonbrys.kotson.get
import com.github.salomonbrys.kotson.jsonObject
import com.github.salomonbrys.kotson.put
import com.github.salomonbrys.kotson.registerTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.UUID

/**
 * Holds no state, so each Gson it returns is independent of the others.
 */
object GsonFactory {

    /**
     * Adapters are registered on a new builder on every call. GEO_OBJECT, RESOURCE and CONFIG get
     * identical setup, and any model not listed reaches the empty branch and yields a default
     * Gson.
     */
    fun create(model: GsonModel): Gson {
        val builder = GsonBuilder()

        when (model) {
            GsonModel.GEO_OBJECT, GsonModel.RESOURCE -> {
                createGeoObjectTypeAdapter(builder)
            }
            GsonModel.BOOKMARK -> {
                createGeoObjectTypeAdapter(builder)
                createBookmarkTypeAdapter(builder)
            }
            GsonModel.CONTWISE2 -> {
                // Only a date pattern is set here, with no custom adapters, so Date fields are
                // read and written as text in this pattern.
                builder.setDateFormat("yyyy-MM-dd HH:mm:ss")
            }
            GsonModel.CONFIG -> {
                createGeoObjectTypeAdapter(builder)
            }
            else -> {
            }
        }

        return builder.create()
    }


    /**
     * Registers a reader only, with no serialize block, so writing a Bookmark with the returned
     * Gson uses Gson's default handling.
     */
    private fun createBookmarkTypeAdapter(builder: GsonBuilder) {
        builder.registerTypeAdapter<Bookmark> {
            deserialize {
                // A JSON null yields a null Bookmark instead of reaching asJsonObject below.
                if (it.json.isJsonNull) {
                    return@deserialize null
                }
                val bookmarkObject = it.json.asJsonObject
                // An absent integer field becomes -1, which marks "not set" for pointStart,
                // pointEnd, geoObjectStart and geoObjectEnd. For example, {"hashLink":"x"} gives
                // -1 for all four.
                val pointStart = if (bookmarkObject.has("pointStart")) {
                    it.json["pointStart"].asInt
                } else {
                    -1
                }
                // The key is singular but holds an array of numbers. [3, 7] becomes [3L, 7L], and
                // an absent key gives an empty list.
                val linkedResourceIds = if (bookmarkObject.has("linkedResourceId")) {
                    it.json["linkedResourceId"].asJsonArray.map {
                        it.asLong
                    }
                } else {
                    mutableListOf<Long>()
                }
                val pointEnd = if (bookmarkObject.has("pointEnd")) {
                    it.json["pointEnd"].asInt
                } else {
                    -1
                }
                val geoObjectStart = if (bookmarkObject.has("geoObjectStart")) {
                    it.json["geoObjectStart"].asInt
                } else {
                    -1
                }
                val watchListIds =
                    if (bookmarkObject.has("watchListId")) {
                        it.json["watchListId"].asJsonArray.map {
                            it.asLong
                        }
                    } else {
                        mutableListOf<Long>()
                    }
                // Unlike the other fields, hashLink is read without a presence check, so no
                // default is substituted when it is absent.
                val hashLink = it.json["hashLink"].asString
                // -1L plays the same "not set" role as the -1 integers above.
                val routeResourceId =
                    if (bookmarkObject.has("routeResourceId")) {
                        it.json["routeResourceId"].asLong
                    } else {
                        -1L
                    }

                val additionalBookmark = if (bookmarkObject.has("additional")) {
                    // The value is a string that itself contains JSON. It is unwrapped with
                    // asString and then parsed a second time by a plain Gson that has no custom
                    // adapters.
                    GsonBuilder().create().fromJson<Bookmark.AdditionalBookmark>(it.json["additional"].asString!!)
                } else {
                    null
                }

                val geoObjectEnd = if (bookmarkObject.has("geoObjectEnd")) {
                    it.json["geoObjectEnd"].asInt
                } else {
                    -1
                }

                val highlightResources = mutableListOf<Resource>()

                if (bookmarkObject.has("highLightResource")) {
                    // The resource list is also JSON inside a string. Its parser gets the
                    // GeoObject and Uri adapters, so any such fields of Resource are read by the
                    // same rules used elsewhere in this file.
                    val gsonBuilder = GsonBuilder()
                    createGeoObjectTypeAdapter(gsonBuilder)

                    // Because the list is filled with addAll, highlightResources stays an empty
                    // list, not null, when the key is absent.
                    highlightResources.addAll(gsonBuilder.create().fromJson<List<Resource>>(it.json["highLightResource"].asString!!))
                }


                // Arguments are passed by position, and several neighbours share the type Int or
                // List<Long>. Reordering the constructor's parameters would therefore swap values
                // without a compile error.
                Bookmark(
                        pointStart,
                        linkedResourceIds,
                        pointEnd,
                        geoObjectStart,
                        watchListIds,
                        hashLink,
                        routeResourceId,
                        additionalBookmark,
                        highlightResources,
                        geoObjectEnd
                )
            }
        }
    }

    /**
     * Internal so that the Bookmark reader can reuse it for its nested Gson. It registers two
     * adapters: one reads and writes Uri as a plain string, and one handles GeoObject with a
     * reader and a writer whose JSON formats match.
     */
    internal fun createGeoObjectTypeAdapter(builder: GsonBuilder) {
        builder.registerTypeAdapter<Uri> {
            deserialize {
                Uri.parse(it.json.asString)
            }
            serialize {
                JsonPrimitive(it.src.toString())
            }
        }

        builder.registerTypeAdapter<GeoObject> {
            deserialize {
                // A JSON null maps to a null GeoObject.
                if (it.json.isJsonNull) {
                    return@deserialize null
                }
                // The type field is read first and has no default, and its value selects the
                // subclass built below.
                val type = it.json["type"].asString
                val asJsonObject = it.json.asJsonObject
                // A string id "abc" and a number 42 are read as "abc" and "42". Objects without an
                // id get a random UUID, which differs on every parse.
                val geoObjectId = when {
                    // When both keys are present, "id" wins over "identifier".
                    asJsonObject.has("id") -> it.json["id"].asString
                    asJsonObject.has("identifier") -> it.json["identifier"].asString
                    else -> UUID.randomUUID().toString()
                }

                // Matching is exact and case-sensitive. Any other value, such as "polygon", falls
                // to the last branch, which yields a marker at a default Position with icon
                // "default.png" and keeps the resolved id.
                when (type) {
                    "point" -> Marker(
                            identifier = geoObjectId,
                            position = if (asJsonObject.has("position")
                            ) {
                                // Keys map lng to x, lat to y and alt to z, so
                                // {"lat":47.0,"lng":13.0,"alt":400.0} gives fromXYZ(13.0, 47.0,
                                // 400.0). All three keys are read without presence checks once
                                // "position" exists.
                                Position.fromXYZ(it.json["position"]["lng"].asDouble, it.json["position"]["lat"].asDouble, it.json["position"]["alt"].asDouble)
                            } else {
                                // Without "position", only the first entry of the coordinates
                                // array is used, and its x, y and z are taken directly.
                                Position.fromXYZ(it.json["coordinates"][0]["x"].asDouble, it.json["coordinates"][0]["y"].asDouble, it.json["coordinates"][0]["z"].asDouble)
                            },
                            svgStartIconColor = if (asJsonObject.has("svgStartIconColor")) it.json["svgStartIconColor"].asString else null,
                            svgStartIconMarkerShape = if (asJsonObject.has("svgStartIconMarkerShape")) it.json["svgStartIconMarkerShape"].asString else null,
                            svgStartIconId = if (asJsonObject.has("svgStartIconId")) it.json["svgStartIconId"].asLong else null,
                            startIcon = if (asJsonObject.has("startIcon")) it.json["startIcon"].asString else null)
                    "linestring" -> {
                        // Bounds follow the same convention, x for longitude and y for latitude.
                        // Their z values are not read.
                        val boundsSW = PositionBounds.from(
                                swLat = it.json["bounds"]["sw"]["y"].asDouble,
                                swLng = it.json["bounds"]["sw"]["x"].asDouble,
                                neLat = it.json["bounds"]["ne"]["y"].asDouble,
                                neLng = it.json["bounds"]["ne"]["x"].asDouble
                        )

                        // Coordinates arrive either as an encoded string or as an array of points
                        try {
                            // Gson's JsonArray.getAsString succeeds only for an array of exactly
                            // one element and throws IllegalStateException otherwise. A plain
                            // string, or the one-string array written by the serializer below,
                            // therefore stays in this branch, while an array of several point
                            // objects drops to the catch.
                            val polyEncoded = it.json["coordinates"].asString

                            // This constructor takes the id and the encoded text. Absent styling
                            // falls back to a black stroke, no bezier, opacity 100 and width 5.
                            Polyline(
                                    id = geoObjectId,
                                    encoded = polyEncoded,
                                    bounds = boundsSW,
                                    strokeColor = if (asJsonObject.has("strokeColor")) it.json["strokeColor"].asString else "#000000",
                                    bezier = if (asJsonObject.has("bezier")) it.json["bezier"].asBoolean else false,
                                    strokeOpacity = if (asJsonObject.has("strokeOpacity")) it.json["strokeOpacity"].asInt else 100,
                                    lineWidth = if (asJsonObject.has("lineWidth")) it.json["lineWidth"].asInt else 5,
                                    svgStartIconColor = if (asJsonObject.has("svgStartIconColor")) it.json["svgStartIconColor"].asString else null,
                                    svgStartIconMarkerShape = if (asJsonObject.has("svgStartIconMarkerShape")) it.json["svgStartIconMarkerShape"].asString else null,
                                    svgStartIconId = if (asJsonObject.has("svgStartIconId")) it.json["svgStartIconId"].asLong else null,
                                    startIcon = if (asJsonObject.has("startIcon")) it.json["startIcon"].asString else null,
                                    svgMiddleIconColor = if (asJsonObject.has("svgMiddleIconColor")) it.json["svgMiddleIconColor"].asString else null,
                                    svgMiddleIconMarkerShape = if (asJsonObject.has("svgMiddleIconMarkerShape")) it.json["svgMiddleIconMarkerShape"].asString else null,
                                    svgMiddleIconId = if (asJsonObject.has("svgMiddleIconId")) it.json["svgMiddleIconId"].asLong else null,
                                    middleIcon = if (asJsonObject.has("middleIcon")) it.json["middleIcon"].asString else null,
                                    svgEndIconColor = if (asJsonObject.has("svgEndIconColor")) it.json["svgEndIconColor"].asString else null,
                                    svgEndIconMarkerShape = if (asJsonObject.has("svgEndIconMarkerShape")) it.json["svgEndIconMarkerShape"].asString else null,
                                    svgEndIconId = if (asJsonObject.has("svgEndIconId")) it.json["svgEndIconId"].asLong else null,
                                    endIcon = if (asJsonObject.has("endIcon")) it.json["endIcon"].asString else null
                            )
                        } catch (e: IllegalStateException) {
                            // Each array element is an object with x, y and z. For example,
                            // {"x":13.0,"y":47.0,"z":0.0} becomes fromXYZ(13.0, 47.0, 0.0).
                            val polyCoordinates = it.json["coordinates"].asJsonArray.map {
                                Position.fromXYZ(it["x"].asDouble, it["y"].asDouble, it["z"].asDouble)
                            }

                            // This branch uses the same defaults as the encoded one, but this
                            // constructor takes the identifier and a mutable list of the parsed
                            // positions.
                            Polyline(
                                    identifier = geoObjectId,
                                    positions = polyCoordinates.toMutableList(),
                                    bounds = boundsSW,
                                    strokeColor = if (asJsonObject.has("strokeColor")) it.json["strokeColor"].asString else "#000000",
                                    bezier = if (asJsonObject.has("bezier")) it.json["bezier"].asBoolean else false,
                                    strokeOpacity = if (asJsonObject.has("strokeOpacity")) it.json["strokeOpacity"].asInt else 100,
                                    lineWidth = if (asJsonObject.has("lineWidth")) it.json["lineWidth"].asInt else 5,
                                    svgStartIconColor = if (asJsonObject.has("svgStartIconColor")) it.json["svgStartIconColor"].asString else null,
                                    svgStartIconMarkerShape = if (asJsonObject.has("svgStartIconMarkerShape")) it.json["svgStartIconMarkerShape"].asString else null,
                                    svgStartIconId = if (asJsonObject.has("svgStartIconId")) it.json["svgStartIconId"].asLong else null,
                                    startIcon = if (asJsonObject.has("startIcon")) it.json["startIcon"].asString else null,
                                    svgMiddleIconColor = if (asJsonObject.has("svgMiddleIconColor")) it.json["svgMiddleIconColor"].asString else null,
                                    svgMiddleIconMarkerShape = if (asJsonObject.has("svgMiddleIconMarkerShape")) it.json["svgMiddleIconMarkerShape"].asString else null,
                                    svgMiddleIconId = if (asJsonObject.has("svgMiddleIconId")) it.json["svgMiddleIconId"].asLong else null,
                                    middleIcon = if (asJsonObject.has("middleIcon")) it.json["middleIcon"].asString else null,
                                    svgEndIconColor = if (asJsonObject.has("svgEndIconColor")) it.json["svgEndIconColor"].asString else null,
                                    svgEndIconMarkerShape = if (asJsonObject.has("svgEndIconMarkerShape")) it.json["svgEndIconMarkerShape"].asString else null,
                                    svgEndIconId = if (asJsonObject.has("svgEndIconId")) it.json["svgEndIconId"].asLong else null,
                                    endIcon = if (asJsonObject.has("endIcon")) it.json["endIcon"].asString else null
                            )
                        }
                    }
                    else -> Marker(geoObjectId, Position(), startIcon = "default.png")

                }
            }

            // Writes Polyline and Marker in full. Polygon and any other subtype are written as an
            // empty JSON object.
            serialize {
                val src = it.src
                when (src) {
                    is Polyline -> {
                        // Coordinates are written as a one-element array that holds the encoded
                        // string from PolylineUtils.createEncodings. On read, the asString call in
                        // the linestring branch accepts exactly this shape.
                        val polylineEncoded = JsonArray().also { array ->
                            array.add(PolylineUtils.createEncodings(src.positions))
                        }
                        // Both corners carry x for longitude, y for latitude and z for altitude,
                        // the layout the reader expects. z is written even though the reader
                        // ignores it.
                        val neBounds = JsonObject().also { ne ->
                            ne.addProperty("x", src.bounds.ne.lng)
                            ne.addProperty("y", src.bounds.ne.lat)
                            ne.addProperty("z", src.bounds.ne.alt)
                        }
                        val swBounds = JsonObject().also { sw ->
                            sw.addProperty("x", src.bounds.sw.lng)
                            sw.addProperty("y", src.bounds.sw.lat)
                            sw.addProperty("z", src.bounds.sw.alt)
                        }
                        val bounds = JsonObject().also { boundsObject ->
                            boundsObject.add("sw", swBounds)
                            boundsObject.add("ne", neBounds)
                        }
                        // The id is written under "identifier", which the reader takes when "id"
                        // is absent. The type "linestring" routes it back to the Polyline branch.
                        val polyline: JsonObject = jsonObject("identifier" to src.identifier,
                                "type" to "linestring",
                                "bounds" to bounds,
                                "startIcon" to src.startIcon,
                                "middleIcon" to src.middleIcon,
                                "endIcon" to src.endIcon,
                                "svgStartIconColor" to src.svgStartIconColor,
                                "svgStartIconMarkerShape" to src.svgStartIconMarkerShape,
                                "svgStartIconId" to src.svgStartIconId,
                                "svgMiddleIconColor" to src.svgMiddleIconColor,
                                "svgMiddleIconMarkerShape" to src.svgMiddleIconMarkerShape,
                                "svgMiddleIconId" to src.svgMiddleIconId,
                                "svgEndIconColor" to src.svgEndIconColor,
                                "svgEndIconMarkerShape" to src.svgEndIconMarkerShape,
                                "svgEndIconId" to src.svgEndIconId,
                                "bezier" to src.bezier,
                                "coordinates" to polylineEncoded,
                                "strokeColor" to src.strokeColor,
                                "strokeOpacity" to src.strokeOpacity,
                                "lineWidth" to src.lineWidth)

                        polyline
                    }
                    is Polygon -> {
                        jsonObject()
                    }
                    is Marker -> {
                        // The context serializes by the runtime class Marker, not GeoObject. This
                        // builder registers no adapter for Marker, so this writer is not entered
                        // again.
                        val element = it.context.serialize(src)
                        if (element is JsonObject) {
                            // Adds type "point" so the reader chooses the Marker branch. A result
                            // that is not a JSON object is returned unchanged.
                            element.put("type" to "point")
                        }
                        element
                    }
                    else -> {
                        jsonObject()
                    }
                }
            }
        }
    }
}
