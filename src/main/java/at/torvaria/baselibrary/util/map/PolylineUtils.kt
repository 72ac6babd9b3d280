/*
 * Converts between encoded polyline strings and Position lists through the mapbox GeoJSON polyline
 * utilities. Each Position maps to a Point and back, and a Point takes longitude first.
 */
package at.torvaria.baselibrary.util.map

import at.torvaria.baselibrary.dao.model.map.Position
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils as GeoJsonPolylineUtils

/**
 * Encoded polylines (the Google polyline algorithm) to and from positions, through mapbox-java.
 */
object PolylineUtils {
    /**
     * Decimals kept per coordinate; encoding and decoding must use the same one or the coordinates
     * come out scaled wrong.
     */
    private const val PRECISION_5 = 5
    private const val PRECISION_6 = 6

    /**
     * @param precision5 true for coordinates encoded with five decimals, false for six
     */
    fun decodePolyline(encoded: String, precision5: Boolean): List<Position> =
        GeoJsonPolylineUtils.decode(encoded, if (precision5) PRECISION_5 else PRECISION_6)
            .map { Position(it.latitude(), it.longitude()) }

    /**
     * Encodes with five decimals, as decodePolyline(encoded, true) reads it.
     */
    fun createEncodings(positions: List<Position>): String =
        GeoJsonPolylineUtils.encode(positions.map { Point.fromLngLat(it.lng, it.lat) }, PRECISION_5)
}
