/*
 * Stand-in for the app's content server, which cannot be had here, and for the routing server that
 * MapboxDirections calls. A small HTTP server on loopback that answers the requests of
 * ResourceApiService, CategoryApiService, ObjectTypeApiService and BookmarkApiService from the
 * data files in data/, looking up and filtering for real, and serves the images in data/images.
 * Resources may carry two fields of this data set only: categoryIds and linkedResourceIds.
 *
 * Start it alone with: mvn -B -ntp test-compile exec:java -Dexec.classpathScope=test
 *                      -Dexec.mainClass=stubserver.ContentServerKt
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ContentServer(private val dataDir: File = File("stubs/server/data"), val port: Int = PORT) {
    companion object {
        /** The port that the app's string resources name. */
        const val PORT = 8089
    }

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val imageBaseUrl = "http://127.0.0.1:$port/medium/image/"

    /** Every request answered so far, as "path?query". */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/") { exchange ->
            try {
                requests.add(exchange.requestURI.rawPath + "?" + (exchange.requestURI.rawQuery ?: ""))
                answer(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, "text/plain", e.toString().toByteArray())
            }
        }
    }

    fun start(): ContentServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun data(name: String): JsonElement = JsonParser.parseString(File(dataDir, name).readText())

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        val encode = (query["search.encodePolylines"] ?: query["encodePolylines"])?.firstOrNull() != "false"
        val resources = { data("resources.json").asJsonArray.map { it.asJsonObject } }
        val ids = { name: String -> query[name].orEmpty().map { it.toLong() } }
        val json: JsonElement? = when {
            path.startsWith("/medium/image/") -> {
                val image = File(File(dataDir, "images"), path.removePrefix("/medium/image/").substringAfterLast('/'))
                if (image.isFile) send(exchange, 200, "image/png", image.readBytes()) else send(exchange, 404, "text/plain", ByteArray(0))
                return
            }
            path.endsWith("/Category.action") -> data("categories.json")
            path.endsWith("/ObjectType.action") -> data("objecttypes.json")
            path.endsWith("/Mandator.action") -> data("mandator.json")
            path.endsWith("/BookmarkEdit.action") -> {
                val hashLink = query["editObject.hashLink"]?.firstOrNull()
                JsonArray().also { list ->
                    data("bookmarks.json").asJsonArray.filter { it.asJsonObject["hashLink"].asString == hashLink }
                        .forEach { list.add(withPolylines(it.asJsonObject, encode)) }
                }
            }
            path.startsWith("/api/icon/") -> data("icons.json")
            path.startsWith("/api/resource/search/") -> {
                val beaconId = query["query.beaconId"]?.firstOrNull()
                list(resources().filter { it.getAsJsonObject("metadata")?.get("beaconId")?.asString == beaconId }, encode)
            }
            path.endsWith("/Resource.action") -> when {
                "LoadResourcesByIds" in query -> list(resources().filter { it["id"].asLong in ids("resIds[]") }, encode)
                "LoadResource" in query -> list(resources().filter { it["id"].asLong in ids("resourceId") }, encode)
                "LoadLinkedResources" in query -> {
                    val linked = resources().filter { it["id"].asLong in ids("resourceId") }
                        .flatMap { it.getAsJsonArray("linkedResourceIds")?.map { id -> id.asLong } ?: emptyList() }
                    list(resources().filter { it["id"].asLong in linked }, encode)
                }
                "LoadResourcesByCategory" in query -> list(resources().filter { resource ->
                    resource.getAsJsonArray("categoryIds")?.any { it.asLong in ids("search.categories[]") } == true
                }, encode)
                "LoadResourcesByObjectType" in query -> {
                    val exportName = query["foreignId"]?.firstOrNull()
                    list(resources().filter { it["objectType"]?.asString == exportName }, encode)
                }
                "GetMediumsByResourceIds" in query -> JsonObject().also { result ->
                    val mediums = data("mediums.json").asJsonObject
                    ids("resIds[]").map { it.toString() }.filter { mediums.has(it) }.forEach { id ->
                        result.add(id, JsonArray().also { list ->
                            mediums.getAsJsonArray(id).forEach { medium ->
                                list.add(medium.deepCopy().asJsonObject.also { it.addProperty("baseUrl", imageBaseUrl) })
                            }
                        })
                    }
                }
                else -> null
            }
            path.startsWith("/directions/v5/") -> route(path)
            else -> null
        }
        if (json == null) send(exchange, 404, "application/json", "{}".toByteArray())
        else send(exchange, 200, "application/json", gson.toJson(json).toByteArray())
    }

    /**
     * The routing server's answer: a straight line from the origin to the destination of
     * ".../{profile}/{lng},{lat};{lng},{lat}", with its length in metres.
     */
    private fun route(path: String): JsonElement {
        val points = URLDecoder.decode(path.substringAfterLast('/'), "UTF-8").split(';').map { point ->
            point.split(',').let { Point.fromLngLat(it[0].toDouble(), it[1].toDouble()) }
        }
        val distance = points.zipWithNext { a, b -> distance(a, b) }.sum()
        val route = JsonObject().apply {
            addProperty("geometry", PolylineUtils.encode(points, 6))
            addProperty("distance", distance)
            // Duration and weight are just the distance over 10 whatever the profile, where the
            // Directions API works them out from the roads travelled.
            addProperty("duration", distance / 10)
            addProperty("weight", distance / 10)
            addProperty("weight_name", "routability")
            // Legs stay empty, where the Directions API gives one leg between each pair of
            // coordinates.
            add("legs", JsonArray())
        }
        return JsonObject().apply {
            addProperty("code", "Ok")
            add("routes", JsonArray().also { it.add(route) })
            // Waypoints stay empty, where the Directions API gives one for each coordinate asked
            // for.
            add("waypoints", JsonArray())
        }
    }

    private fun distance(a: Point, b: Point): Double {
        val earthRadius = 6371000.0
        val dLat = Math.toRadians(b.latitude() - a.latitude())
        val dLng = Math.toRadians(b.longitude() - a.longitude())
        val h = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(a.latitude())) * Math.cos(Math.toRadians(b.latitude())) * Math.sin(dLng / 2).let { it * it }
        return 2 * earthRadius * Math.asin(Math.sqrt(h))
    }

    private fun list(resources: List<JsonObject>, encode: Boolean) =
        JsonArray().also { list -> resources.forEach { list.add(withPolylines(it, encode)) } }

    /**
     * The data files keep lines as points {x: lng, y: lat, z: alt}; when the app asks for encoded
     * polylines, each line's points become one encoded string (five decimals).
     */
    private fun withPolylines(item: JsonObject, encode: Boolean): JsonObject {
        val copy = item.deepCopy()
        if (!encode) return copy
        val geoObjects = copy.getAsJsonArray("geoObjects") ?: return copy
        geoObjects.map { it.asJsonObject }.filter { it["type"].asString == "linestring" && it["coordinates"].isJsonArray }.forEach { line ->
            val points = line.getAsJsonArray("coordinates").map { Point.fromLngLat(it.asJsonObject["x"].asDouble, it.asJsonObject["y"].asDouble) }
            line.addProperty("coordinates", PolylineUtils.encode(points, 5))
        }
        return copy
    }

    private fun parseQuery(rawQuery: String?): Map<String, List<String>> =
        (rawQuery ?: "").split('&').filter { it.isNotEmpty() }.map { pair ->
            val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            key to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }.groupBy({ it.first }, { it.second })

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
        exchange.close()
    }
}

fun main() {
    ContentServer().start()
    println("Content stand-in answering on http://127.0.0.1:${ContentServer.PORT}/")
}
