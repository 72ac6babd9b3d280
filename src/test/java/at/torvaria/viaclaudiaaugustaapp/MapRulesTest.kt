/*
 * Checks the rules the map's layers rest on. MapboxBundle is keyed by GeoObjectBoundResource,
 * whose equality depends only on its id. Each SearchSetup selects features by group, category or
 * resource id, both for filter and for remove. append overwrites an equal key, and replace leaves
 * exactly one feature. findMinDistanceOf picks the nearest position, or null for an empty list.
 */
package at.torvaria.viaclaudiaaugustaapp

import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.findMinDistanceOf
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.viaclaudiaaugustaapp.view.GeoObjectBoundResource
import at.torvaria.viaclaudiaaugustaapp.view.MapView.SearchSetup
import at.torvaria.viaclaudiaaugustaapp.view.MapboxBundle
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** The rules the map's layers rest on. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MapRulesTest {

    /**
     * Builds a fresh bundle on every call: a is route, category 7, resource 1; b is route,
     * category 8, resource 2; c is bookmark, category 7, resource 1; d is bookmark with no
     * category and no resource.
     */
    private fun bundle() = MapboxBundle.create("polyline", GeoJsonSource("gs-polyline", FeatureCollection.fromFeatures(listOf()))) {
        listOf(LineLayer("polyline-box-polyline", it))
    }.apply {
        append(GeoObjectBoundResource("a", "route", 7, null, Resource(id = 1)), Feature.fromGeometry(Point.fromLngLat(1.0, 1.0)))
        append(GeoObjectBoundResource("b", "route", 8, null, Resource(id = 2)), Feature.fromGeometry(Point.fromLngLat(2.0, 2.0)))
        append(GeoObjectBoundResource("c", "bookmark", 7, null, Resource(id = 1)), Feature.fromGeometry(Point.fromLngLat(3.0, 3.0)))
        append(GeoObjectBoundResource("d", "bookmark"), Feature.fromGeometry(Point.fromLngLat(4.0, 4.0)))
    }

    /**
     * The keys' uuids, sorted so comparisons do not depend on map order.
     */
    private fun MapboxBundle.ids() = features.keys.map { it.uuid }.sorted()

    @Test
    fun eachSearchSetupRemovesAndFiltersItsOwnFeatures() {
        // d matches only by group. ResourceIdAndGroupIdentifier needs both the route group and
        // resource 1, so b and c drop out. ResourceId(1, 2) matches any of the listed ids.
        val cases = mapOf(
            SearchSetup.GroupIdentifier("bookmark") to listOf("c", "d"),
            SearchSetup.ResourceIdAndGroupIdentifier("route", 1) to listOf("a"),
            SearchSetup.CategoryId(7) to listOf("a", "c"),
            SearchSetup.ResourceId(1, 2) to listOf("a", "b", "c")
        )
        cases.forEach { (setup, matching) ->
            val filtered = mutableListOf<String>()
            // The filter callback receives the feature itself, which carries its key's uuid as the
            // property "geo-object-bound-resource-id".
            bundle().apply { filter(setup) { filtered.add(it.getStringProperty("geo-object-bound-resource-id")) } }
            assertEquals(matching, filtered.sorted())
            // Each case uses a new bundle, so remove must leave exactly the features the setup did
            // not select.
            assertEquals(listOf("a", "b", "c", "d") - matching, bundle().apply { remove(setup) }.ids())
        }
    }

    @Test
    fun appendingAnEqualKeyOverwritesAndReplaceLeavesOneFeature() {
        val bundle = bundle()
        // "a" equals the existing key, so its entry is overwritten and the count stays at 4.
        bundle.append(GeoObjectBoundResource("a", "other"), Feature.fromGeometry(Point.fromLngLat(9.0, 9.0)))
        assertEquals(4, bundle.features.size)
        // Every appended feature is tagged with the bundle's identifier, here "polyline".
        assertEquals("polyline", bundle.features.values.first().getStringProperty("mapbox-bundle-identifier"))

        // replace drops all four features and keeps only the new one, in both the key map and the
        // feature collection.
        bundle.replace(GeoObjectBoundResource("route"), Feature.fromGeometry(Point.fromLngLat(5.0, 5.0)))
        assertEquals(listOf("route"), bundle.ids())
        assertEquals(1, bundle.featureCollection.features()!!.size)
    }

    @Test
    fun aBoundResourceEqualsOneWithTheSameId() {
        // Equality ignores the group, so "12" as route equals "12" as bookmark.
        assertTrue(GeoObjectBoundResource("12", "route") == GeoObjectBoundResource("12", "bookmark"))
        // The ids must match exactly. "2" and "12" differ in both directions, so neither
        // containment nor a suffix counts.
        assertFalse(GeoObjectBoundResource("2") == GeoObjectBoundResource("12"))
        assertFalse(GeoObjectBoundResource("12") == GeoObjectBoundResource("2"))
    }

    @Test
    fun theNearestPositionIsPicked() {
        val route = listOf(Position(47.5696, 10.7004), Position(47.1393, 10.5633), Position(46.4983, 11.3548))
        // From (47.0, 10.5), route[1] lies about 0.15 degrees away and route[0] about 0.6, so
        // route[1] wins. From (46.5, 11.3), route[2] is about 0.055 away.
        assertEquals(route[1], route.findMinDistanceOf(Position(47.0, 10.5)))
        assertEquals(route[2], route.findMinDistanceOf(Position(46.5, 11.3)))
        // An empty list gives null instead of throwing.
        assertEquals(null, emptyList<Position>().findMinDistanceOf(Position(47.0, 10.5)))
    }
}
