/*
 * Extension functions that store app settings in SharedPreferences and turn the app's map model
 * types into Mapbox GeoJSON objects. Each setter writes through an Editor and commits at once.
 * Each getter reads the same key, named after a SharedPreferencesKey entry, and has its own
 * fallback. The conversions build on one another: Position becomes Point, two Points become
 * bounds, and Marker and Polyline become styled Features, while a device Location becomes a
 * Position.
 */
package at.torvaria.viaclaudiaaugustaapp.extenstion

import android.content.SharedPreferences
import android.location.Location

import at.torvaria.baselibrary.dao.model.map.Marker
import at.torvaria.baselibrary.dao.model.map.Polyline
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.PositionBounds

import com.google.gson.GsonBuilder
import com.mapbox.geojson.BoundingBox
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point

import java.util.Date

/**
 * Serializes the whole array to pretty-printed JSON with Gson under forKey; commit() writes
 * synchronously before returning.
 */
fun <T: Any?> SharedPreferences.Editor.save(contents: Array<T>, forKey: String) {
    val gson = GsonBuilder().setPrettyPrinting().create()
    putString(forKey, gson.toJson(contents))
    commit()
}

fun SharedPreferences.Editor.setSelectedRootResource(id: Long) {
    putLong(SharedPreferencesKey.WithRootResourceIsSelect.name, id)
    commit()
}

fun SharedPreferences.Editor.setIsPreviewSkipped(bool: Boolean) {
    putBoolean(SharedPreferencesKey.IsPreviewSkipped.name, bool)
    commit()
}

fun SharedPreferences.getIsPreviewSkipped(): Boolean =
        getBoolean(SharedPreferencesKey.IsPreviewSkipped.name, false)

/**
 * The type is nullable, but getLong never returns null; -1 comes back when no id was stored.
 */
fun SharedPreferences.getSelectedRootResource(): Long? =
        getLong(SharedPreferencesKey.WithRootResourceIsSelect.name, -1L)

fun SharedPreferences.Editor.setSelectedDirectionsProfile(directionsCriteria: String) {
    putString(SharedPreferencesKey.WithDirectionsProfileIsSelect.name, directionsCriteria)
    commit()
}

/**
 * Falls back to "driving" when no profile has been stored.
 */
fun SharedPreferences.getSelectedDirectionsProfile(): String? =
        getString(SharedPreferencesKey.WithDirectionsProfileIsSelect.name, "driving")

val Marker.asMapboxPointFeature: Feature
    get() {
        // GeoJSON takes longitude before latitude, so lng is passed first.
        val point = Feature.fromGeometry(Point.fromLngLat(position.lng, position.lat))
        point.addStringProperty("icon-image", startIcon)
        point.addNumberProperty("icon-opacity", 1f)
        return point
    }

val Position.asMapboxPoint: Point
    get() {
        return Point.fromLngLat(this.lng, this.lat)
    }

val PositionBounds.asMapboxPositionsBounds: BoundingBox
    get() {
        return BoundingBox.fromPoints(this.sw.asMapboxPoint, this.ne.asMapboxPoint)
    }

val List<Position>.asMapboxPoint: List<Point>
    get() {
        return this.map { it.asMapboxPoint }
    }

val Polyline.asMapboxLineFeature: Feature
    get() {
        // The polyline's bounds are attached as the LineString's bbox.
        val line = Feature.fromGeometry(LineString.fromLngLats(positions.asMapboxPoint, bounds.asMapboxPositionsBounds))
        line.addNumberProperty("line-width", lineWidth)
        line.addStringProperty("line-color", strokeColor)
        // strokeOpacity is divided by 100, so 80 becomes 0.8.
        line.addNumberProperty("line-opacity", strokeOpacity/100f)
        return line
    }

val Location.asPosition: Position
    get() {
        // Float accuracy and speed are widened to Double, and the epoch-millisecond time is
        // wrapped in a Date.
        return Position(
                this.latitude,
                this.longitude,
                this.altitude,
                this.accuracy.toDouble(),
                this.speed.toDouble(),
                Date(time))
    }
