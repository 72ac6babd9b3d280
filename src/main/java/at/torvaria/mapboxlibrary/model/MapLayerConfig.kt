/*
 * Describes one tile layer of the map, with its zoom range, default view, file type and scheme,
 * and turns it into a tile URL template.
 */
package at.torvaria.mapboxlibrary.model

import android.location.Location
import at.torvaria.mapboxlibrary.util.LocationCreator

data class MapLayerConfig(
    val key: String,
    val name: String,
    val minZoom: Int,
    val maxZoom: Int,
    val type: String,
    val tileUrl: String? = null,
    val folderName: String? = null,
    val defaultCenter: Location = LocationCreator.fromLatLng(47.0, 11.0),
    val defaultZoom: Int = 13,
    val scheme: String = SCHEME_TMS, // "tms" or "xyz"
) {
    companion object {
        const val SCHEME_TMS = "tms"
        const val SCHEME_XYZ = "xyz"
        const val CONTWISE_MAP_LAYER_BASE_URL = "https://map1.tiles.example/"
    }

    fun buildTileUrl(): String =
        if (tileUrl != null) {
            if (folderName != null) {
                // With folderName "b", type "png" and tileUrl "a/", the xyz scheme gives
                // a/b/{z}/{y}/{x}.png and any other scheme gives a/b/{z}/{x}/{y}.png.
                if (scheme == SCHEME_XYZ) {
                    "$tileUrl$folderName/{z}/{y}/{x}.$type"
                } else {
                    "$tileUrl$folderName/{z}/{x}/{y}.$type"
                }
            } else {
                // Without a folder, tileUrl is used unchanged, with no placeholders added.
                tileUrl
            }

        } else {
            "$CONTWISE_MAP_LAYER_BASE_URL$folderName/{z}/{x}/{y}.$type"
        }
}
