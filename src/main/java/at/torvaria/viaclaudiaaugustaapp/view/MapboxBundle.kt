/*
 * Groups a Mapbox source, the style layers built for it and features keyed by their
 * GeoObjectBoundResource, so map content can be added, replaced, removed or visited per resource.
 * Instances come only from create. append and replace tag each feature with the resource uuid and
 * bundle identifier before storing it. remove and filter share the same four SearchSetup matching
 * rules.
 */
package at.torvaria.viaclaudiaaugustaapp.view

import android.util.Log
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

class MapboxBundle private constructor(
    var identifier: String,
    var styleLayer: List<Layer>,
    var source: Source,
    var features: MutableMap<GeoObjectBoundResource, Feature> = mutableMapOf(),
    var priority: Int = 1000
) {
    /**
     * Rebuilt on every read from the current values, so it reflects every change made before the
     * read.
     */
    val featureCollection: FeatureCollection
        get() = FeatureCollection.fromFeatures(features.values.toList())

    /**
     * A key already present is overwritten, not duplicated; the log prints true in that case.
     */
    fun append(geoObjectBoundResource: GeoObjectBoundResource, feature: Feature) {
        setIdentifier(feature, geoObjectBoundResource.uuid)
        Log.i(
            "GeoObjectBoundResource",
            features.containsKey(geoObjectBoundResource).toString()
        )
        features[geoObjectBoundResource] = feature
    }

    /**
     * Drops every earlier feature, leaving exactly one entry.
     */
    fun replace(geoObjectBoundResource: GeoObjectBoundResource, feature: Feature) {
        setIdentifier(feature, geoObjectBoundResource.uuid)

        features.clear()
        features[geoObjectBoundResource] = feature
    }

    /**
     * Matches are collected into a separate map and removed afterwards, because removing from
     * features inside its own forEach would throw ConcurrentModificationException.
     */
    fun remove(searchSetup: MapView.SearchSetup) {
        val map = mutableMapOf<GeoObjectBoundResource, Feature>()
        features.forEach { (geoObjectBoundResource, feature) ->
            val match = when (searchSetup) {
                is MapView.SearchSetup.GroupIdentifier -> {
                    searchSetup.groupIdentifier == geoObjectBoundResource.groupIdentifier
                }
                is MapView.SearchSetup.ResourceIdAndGroupIdentifier -> {
                    // The group must match and the resource must have a non-null id contained in
                    // searchSetup.id; a resource without an id never matches.
                    if (searchSetup.groupIdentifier == geoObjectBoundResource.groupIdentifier)
                        geoObjectBoundResource.resource?.id != null &&
                                geoObjectBoundResource.resource!!.id in searchSetup.id
                    else false
                }
                is MapView.SearchSetup.CategoryId -> {
                    geoObjectBoundResource.categoryId in searchSetup.id
                }
                is MapView.SearchSetup.ResourceId -> {
                    if (geoObjectBoundResource.resource != null)
                        geoObjectBoundResource.resource!!.id in searchSetup.id
                    else false
                }
            }
            if (match) map[geoObjectBoundResource] = feature
        }

        map.forEach { (geoObjectBoundResource, _) ->
            features.remove(geoObjectBoundResource)
        }
    }

    fun clear() {
        features.clear()
    }

    /**
     * Uses the same matching rules as remove and passes each matching feature to the callback;
     * features itself is left unchanged.
     */
    fun filter(searchSetup: MapView.SearchSetup, predicate: (Feature) -> Unit) {
        features.forEach { (geoObjectBoundResource, feature) ->
            when (searchSetup) {
                is MapView.SearchSetup.GroupIdentifier -> {
                    if (searchSetup.groupIdentifier == geoObjectBoundResource.groupIdentifier)
                        predicate(feature)
                }
                is MapView.SearchSetup.ResourceIdAndGroupIdentifier -> {
                    if (searchSetup.groupIdentifier == geoObjectBoundResource.groupIdentifier &&
                        geoObjectBoundResource.resource?.id != null &&
                        geoObjectBoundResource.resource!!.id in searchSetup.id
                    )
                        predicate(feature)
                }
                is MapView.SearchSetup.CategoryId -> {
                    if (geoObjectBoundResource.categoryId in searchSetup.id)
                        predicate(feature)
                }
                is MapView.SearchSetup.ResourceId -> {
                    if (geoObjectBoundResource.resource != null &&
                        geoObjectBoundResource.resource!!.id in searchSetup.id
                    )
                        predicate(feature)
                }
            }
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun setIdentifier(feature: Feature, geoObjectBoundResourceId: String) {
        // identifier is read when this runs, so changing it later does not retag features already
        // stored.
        feature.addStringProperty("geo-object-bound-resource-id", geoObjectBoundResourceId)
        feature.addStringProperty("mapbox-bundle-identifier", identifier)
    }

    companion object {
        /**
         * style receives source.id so the returned layers can refer to this source; features start
         * empty.
         */
        fun create(
            identifier: String,
            source: Source,
            priority: Int = 1000,
            style: (sourceId: String) -> List<Layer>
        ) = MapboxBundle(identifier, style(source.id), source, priority = priority)
    }
}
