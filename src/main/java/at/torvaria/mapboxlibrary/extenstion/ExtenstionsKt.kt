/*
 * Bridges app map data and Mapbox GeoJSON: builds a Point from a Position and tells which geometry
 * type a Feature holds.
 */
package at.torvaria.mapboxlibrary.extenstion

import at.torvaria.baselibrary.dao.model.map.Position
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon

fun Point.fromPosition(position: Position): Point {
    // fromLngLat takes longitude first, so lng is passed before lat.
    return Point.fromLngLat(position.lng, position.lat)
}

fun Feature.isPoint(): Boolean {
    // A feature without geometry yields false, not null.
    return geometry()?.let {
        it is Point
    } ?: false
}

fun Feature.isLineString(): Boolean {
    return geometry()?.let {
        it is LineString
    } ?: false
}

fun Feature.isPolygon(): Boolean {
    return geometry()?.let {
        it is Polygon
    } ?: false
}
