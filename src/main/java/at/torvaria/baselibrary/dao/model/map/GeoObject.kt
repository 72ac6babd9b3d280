/*
 * Map objects that expose an optional marker to anchor them by.
 */
package at.torvaria.baselibrary.dao.model.map

interface GeoObject {
    val anchorMarker: Marker?
}
