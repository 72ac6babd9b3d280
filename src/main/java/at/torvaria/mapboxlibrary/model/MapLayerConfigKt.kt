package at.torvaria.mapboxlibrary.model

import android.location.Location
import at.torvaria.mapboxlibrary.util.LocationCreator

/**
 * Returns a list of [MapLayerConfig] where the `key` property matches the given [key].
 *
 * This function filters the original list of [MapLayerConfig] items based on their `key`.
 *
 * @param key The string key used to match against the `key` property of each [MapLayerConfig] item.
 * @return A list of [MapLayerConfig] items where the `key` matches the provided [key].
 */
fun List<MapLayerConfig>.getLayers(key: String): List<MapLayerConfig> {
    return filter { it.key == key }
}

/**
 * Returns the tile URL templates and their schemes for the given map layer [key].
 *
 * Uses [MapLayerConfig.buildTileUrl] to build the template of each matching layer.
 *
 * @param key The [MapLayerConfig.key] identifying the selected map layer.
 * @return A list of pairs of tile URL template and tile scheme ("tms" or "xyz").
 */
fun List<MapLayerConfig>.getTileUrl(key: String): List<Pair<String, String>> {
    val mapLayers = getLayers(key)
    // One pair per matching config, in list order. An unknown key gives an empty list, with no
    // fallback URL.
    return mapLayers.map { it.buildTileUrl() to it.scheme }
}

/**
 * Retrieves the default center location and default zoom level for a given map layer key.
 *
 * Searches the map layer configurations for the first entry matching the provided [key].
 * If a matching layer is found, its default center and zoom level are returned.
 * If no matching layer is found, a fallback default location and zoom are returned.
 *
 * @param key The identifier of the map layer to retrieve defaults from.
 * @return A pair containing the default [Location] (center) and the default zoom [Int].
 */
fun List<MapLayerConfig>.getDefaultCenterAndZoom(key: String): Pair<Location, Int> {
    val layer = getLayers(key)
    return when {
        // When several configs share a key, only the first match in list order supplies the center
        // and zoom.
        layer.isNotEmpty() -> layer.first().defaultCenter to layer.first().defaultZoom
        else -> {
            // This fallback is the same as MapLayerConfig's own defaults, so an unknown key
            // behaves like a layer with no center or zoom given.
            LocationCreator.fromLatLng(47.0, 11.0) to 13
        }
    }
}

/**
 * Retrieves the minimum and maximum zoom levels for a given map layer key.
 *
 * Searches the map layer configurations for the first entry matching the provided [key]. If a
 * matching layer is found, its minimum and maximum zoom levels are returned. If no matching layer is
 * found, default zoom values of 8 (min) and 17 (max) are returned.
 *
 * @param key The identifier of the map layer to retrieve zoom levels from.
 * @return A pair containing the minimum zoom [Int] and maximum zoom [Int].
 */
fun List<MapLayerConfig>.getMinMaxZoom(key: String): Pair<Int, Int> {
    val mapLayers = getLayers(key)
    return when {
        // Only the first config with this key counts. An unknown key falls back to 8..17.
        mapLayers.isNotEmpty() -> mapLayers.first().minZoom to mapLayers.first().maxZoom
        else -> 8 to 17
    }
}

/**
 * Returns a distinct list of available map layer keys and their corresponding names.
 *
 * Filters the [MapLayerConfig] list to ensure that each `key` appears only once, and maps each
 * distinct key to a `Pair(key, name)`.
 *
 * @return A list of `Pair<String, String>` where the first value is the unique key, and the second
 *   is the associated layer name.
 */
fun List<MapLayerConfig>.getAvailableLayers(): List<Pair<String, String>> {
    val seen = mutableSetOf<String>()
    val uniqueLayers = mapNotNull { layer ->
        if (seen.add(layer.key)) {
            layer
        } else {
            null
        }
    }

    return uniqueLayers.map { layer -> layer.key to layer.name }

}
